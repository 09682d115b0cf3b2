/*
 * Holds the game settings and statistics that activities reach through getApplication(), plus
 * helpers for them. Principal fills the public fields before a game starts. readWords loads the
 * words of one length from a raw resource, desordenaParaula shuffles a word's letters, and
 * calcula_linia_central derives the middle line from num_linies. The constants fix grid limits,
 * button index offsets and game states.
 */
package com.solrirel.MakeWord;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MakeWordApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener{
	public static final boolean DEV_MODE=false;
	public String dictionary;
	public int mode;
	public int wordLength;
	public int actual_wordLength=-1;
	public int actual_dictionary=-1;
	public List<String> wordList;
	public int time;
	public int num_linies=3;
	public int linia_central=1;
	public int gamesPlayed=0;
	public Map<String,Integer> highScores=new HashMap<String,Integer>();
	public boolean actualitza_pref=false;
	public boolean noTime=false;
	public final static int MODE_CHALLENGE=0, MODE_CUSTOM=1;
	
	public static final int PUNT_PER_AUGMENTAR_LINIA=3, PUNT_PER_AUGMENTAR_LLETRA=9;
	
	/**
	 * Returns the words of exactly wLength characters, upper-cased. It returns wordList itself
	 * only when dict and wLength match the last successful load and wordList is non-empty. This
	 * method never assigns wordList, so callers must store the result there for that reuse to
	 * happen. Reading stops at end of file or at the first empty line. Any exception returns null
	 * and leaves the recorded pair unchanged.
	 */
	public List<String> readWords(int dict, int wLength){		
		List<String> retorn=null;
		if(dict==actual_dictionary && actual_wordLength==wLength && wordList!=null && wordList.size()>0){
			retorn=wordList;
		} else {
			retorn=new ArrayList<String>();
			try(InputStream in = getResources().openRawResource(dict)){
				InputStreamReader inputreader = new InputStreamReader(in);
				BufferedReader buffreader = new BufferedReader(inputreader);
				Log.d("solrirel", "Comença llegir diccionari");
				String line=buffreader.readLine();
				while(line!=null && line.length()>0) {
					if (line.length()==wLength) {
						retorn.add(line.toUpperCase());
					}
					line=buffreader.readLine();
				}
				Log.d("solrirel", "Acaba llegir diccionari");
				actual_dictionary=dict;
				actual_wordLength=wLength;
			} catch (Exception e){
				e.printStackTrace();
				retorn=null;
			}
		}
		
		return retorn;
	}
	
	/**
	 * Moves a random remaining character to the result until none are left, so each letter is used
	 * once. For "ABC", index 1 takes "B" and leaves "AC". An empty word returns "".
	 */
	public String desordenaParaula(String paraula){
		String res="";
		Random rdn=new Random();
		int index=0;
		while(paraula.length()>0){
			index=rdn.nextInt(paraula.length());
			res=res+paraula.charAt(index);
			paraula=paraula.substring(0,index)+paraula.substring(index+1);
		}
		return res;
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String name) {

	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Toast.makeText(this, R.string.lowMemory, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Names come from dictionaryArray and score keys from dictionaryArrayValues at the same
	 * position, so the two arrays must stay aligned. A dictionary with no score shows 0.
	 */
	public void mostra_estadistiques(Activity activitat){
		AlertDialog.Builder builder = new AlertDialog.Builder(activitat);
		
		String cadena="\n"+getString(R.string.gamesPlayed)+": "+gamesPlayed;
		
		String[] dictionaries=getResources().getStringArray(R.array.dictionaryArray);
		String[] dictionariesValues=getResources().getStringArray(R.array.dictionaryArrayValues);
		int valor=0;
		for(int i=0;i<dictionaries.length;i++){
			valor=0;
			if(highScores.get(dictionariesValues[i])!=null)
				valor=highScores.get(dictionariesValues[i]);
			cadena+="\n\n"+dictionaries[i]+"\n"+getString(R.string.highScoreIs)+": "+valor;
		}
		
		builder.setMessage(cadena)
		.setCancelable(true);
		AlertDialog alert = builder.create();
		alert.setTitle(R.string.statistics);
		alert.show();
	}

	/**
	 * Gives the 0-based middle line. For 3 lines, 3/2-1 is 0, and odd adds 1, giving 1. For 4
	 * lines the result is 1, and for 5 lines it is 2.
	 */
	public void calcula_linia_central(){
		linia_central=num_linies/2-1;
		if(num_linies%2>0)
			linia_central++;
	}
	
	public final static int MAX_LINIES = 5; 
	
	public final static int MAX_LLETRES = 10; 
	
	public final static int INDEX_LLETRES = 40;
	
	public final static int INDEX_BOTONS_LINIA_SUPERIOR = 0;
	public final static int INDEX_BOTONS_LINIA_INFERIOR = MAX_LLETRES*2;
	
	
	
	public final static int ESTAT_JUGANT=0;
	
	public final static int ESTAT_PARAULA_OK=1;
	
	public final static int ESTAT_SOLVED_2S=2;
	
	public final static int ESTAT_SOLVED_NEXT=3;
	
	public final static int ESTAT_PAUSED=4;

}
