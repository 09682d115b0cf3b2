/*
 * Menu screen where the player picks a dictionary, mode, word length and time, then starts a game.
 * onCreate restores the games played and per-dictionary high scores into the application object,
 * and the four selection indexes into this activity, all from the default shared preferences. It
 * then wires the arrows and buttons to onClick, adds a banner and draws the current choices. Each
 * arrow steps its index with wrap-around and redraws its label. Play copies the choices into
 * MakeWordApplication through setGameParams and opens Main, and onPause writes the statistics and
 * indexes back.
 */
package com.solrirel.MakeWord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class Principal extends Activity implements View.OnClickListener {

	public MakeWordApplication aplic;
	public ImageButton prevDictionary,nextDictionary,prevMode,nextMode;
	public ImageButton prevLength,nextLength,prevTime,nextTime;
	public Button btnPlay,btnExit;
	public BigTextButton diccionariView,modeView,wordLengthView,timeView;
	public int indexDictionary=0, indexMode=0,indexLength=0, indexTime=0;
	public LinearLayout layoutTitol,layoutTamany,layoutTemps;
	public LinearLayout principalLayout;
	public AdRequest request;
	public AdView adView;
	public Handler mHandler;
	
	public final static int HANDLE_INVALIDA_LAYOUT=0;
	
    /**
     * Order matters here. mHandler must exist before the pinta_* calls at the end, because each of
     * them posts a message to it. The indexes must also be read before those calls, which reset
     * any stored index beyond its array to 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        Log.d("solrirel", "Create Principal");
        setContentView(R.layout.principal);
        aplic=(MakeWordApplication)this.getApplication();
        SharedPreferences prefs =
    	    PreferenceManager.getDefaultSharedPreferences(aplic);
        prefs.registerOnSharedPreferenceChangeListener(aplic);
        // Defaults to 0 when nothing has been saved, as on first launch.
        aplic.gamesPlayed=prefs.getInt("gamesPlayed",0);
        Map<String,?> preferences=prefs.getAll();
        for (String key : preferences.keySet()) {
        	// A key "highScore_X" maps to dictionary name X, taken after the first underscore, so
        	// names containing underscores survive. The cast assumes the value was stored with
        	// putInt, as onPause does.
        	if(key.startsWith("highScore_")) {
        			int startIndex=key.indexOf("_")+1;
        			String dictionaryName = key.substring(startIndex);
                	aplic.highScores.put(dictionaryName, (Integer)preferences.get(key));
        	}
        }
        indexDictionary=prefs.getInt("indexDictionary",0);
        indexMode=prefs.getInt("indexMode",0);
        // The length index defaults to 1, not 0, so the second entry of the length arrays is
        // preselected on first launch.
        indexLength=prefs.getInt("indexLength",1);
        indexTime=prefs.getInt("indexTime",0);
        prevDictionary=(ImageButton)findViewById(R.id.btnPrevDiccionari);
        nextDictionary=(ImageButton)findViewById(R.id.btnNextDiccionari);
        prevDictionary.setOnClickListener(this);
        nextDictionary.setOnClickListener(this);
        prevMode=(ImageButton)findViewById(R.id.btnPrevMode);
        nextMode=(ImageButton)findViewById(R.id.btnNextMode);
        prevMode.setOnClickListener(this);
        nextMode.setOnClickListener(this);
        prevLength=(ImageButton)findViewById(R.id.btnPrevLength);
        nextLength=(ImageButton)findViewById(R.id.btnNextlength);
        prevLength.setOnClickListener(this);
        nextLength.setOnClickListener(this);
        prevTime=(ImageButton)findViewById(R.id.btnPrevTime);
        nextTime=(ImageButton)findViewById(R.id.btnNextTime);
        prevTime.setOnClickListener(this);
        nextTime.setOnClickListener(this);
        btnPlay=(Button)findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(this);
        btnExit=(Button)findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);
        layoutTitol=(LinearLayout)findViewById(R.id.layoutTitol);
        layoutTamany=(LinearLayout)findViewById(R.id.layoutTamany);
        layoutTemps=(LinearLayout)findViewById(R.id.layoutTemps);
        diccionariView=(BigTextButton)findViewById(R.id.diccionariOption);
        modeView=(BigTextButton)findViewById(R.id.modeOption);
        wordLengthView=(BigTextButton)findViewById(R.id.lengthOption);
        timeView=(BigTextButton)findViewById(R.id.timeOption);
        principalLayout=(LinearLayout)findViewById(R.id.principalLayout);
        principalLayout.invalidate();
        // The banner is added to adsLayoutPrincipal in code, and it is kept in a field so
        // onDestroy can release it.
        adView = new AdView(Principal.this,
        		AdSize.BANNER,
                "YOUR_AD_UNIT_ID");
        LinearLayout layout = (LinearLayout) findViewById(R.id.adsLayoutPrincipal);
        principalLayout=(LinearLayout)findViewById(R.id.principalLayout);
        layout.addView(adView);
        layout.invalidate();
        principalLayout.invalidate();
        request = new AdRequest();
        // With DEV_MODE false, the request is not marked as a test request.
        request.setTesting(MakeWordApplication.DEV_MODE);
        UtilsLang.fill_request_words(request);
        
        adView.loadAd(request);
        
        // Invalidation of principalLayout goes through this handler, so it runs on a later pass of
        // the main loop, after the current call's label text and size changes are finished.
        mHandler = new Handler(){
    		public void handleMessage(Message msg) {
    			switch(msg.what){
    			case HANDLE_INVALIDA_LAYOUT:
    				principalLayout.invalidate();
    				break;
    			}
    		}
    	};
    	
       pinta_titol();
       pinta_diccionari();
       pinta_mode();
       pinta_wordLength();
       pinta_temps();
    }

	/**
	 * Dispatches by view id, and ids not listed are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnPrevDiccionari:
			this.prevDictionary();
			break;
		case R.id.btnNextDiccionari:
			this.nextDictionary();
			break;
		case R.id.btnPrevMode:
			this.prevMode();
			break;
		case R.id.btnNextMode:
			this.nextMode();
			break;
		case R.id.btnPrevLength:
			this.prevLength();
			break;
		case R.id.btnNextlength:
			this.nextLength();
			break;
		case R.id.btnPrevTime:
			this.prevTime();
			break;
		case R.id.btnNextTime:
			this.nextTime();
			break;
		case R.id.btnPlay:
			// setGameParams must run before Main starts, so the new activity finds the chosen
			// settings in the shared application object.
			this.setGameParams();
			Toast.makeText(this, R.string.loadingDictionary, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(aplic, Main.class);    
			this.startActivity(intent);
			break;
		case R.id.btnExit:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Consumes the Back key by returning true, so Back never closes this screen. The Exit button
	  * or menu item finishes it instead.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
			Log.d(Principal.this.getClass().getName(), "back button pressed");
			return true;
		}

	    return super.onKeyDown( keyCode, event);
	}


	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_principal, menu);
        return true;
    }
    
    /**
     * The statistics item rebuilds here the same dialog text as
     * MakeWordApplication.mostra_estadistiques. deleteStatistics resets the counters, exit
     * finishes the activity, and any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retorn=false;
            switch (item.getItemId()) {
            	case R.id.statistics:
            		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            		
            		String cadena="\n"+getString(R.string.gamesPlayed)+": "+aplic.gamesPlayed;
            		
            		String[] dictionaries=getResources().getStringArray(R.array.dictionaryArray);
            		String[] dictionariesValues=getResources().getStringArray(R.array.dictionaryArrayValues);
            		int valor=0;
            		for(int i=0;i<dictionaries.length;i++){
            			valor=0;
            			if(aplic.highScores.get(dictionariesValues[i])!=null)
            				valor=aplic.highScores.get(dictionariesValues[i]);
            			cadena+="\n\n"+dictionaries[i]+"\n"+
            				getString(R.string.highScoreIs)+": "+valor;
            		}
            		
            		builder.setMessage(cadena)
            			 .setCancelable(true);
            		AlertDialog alert = builder.create();
            		alert.setTitle(R.string.statistics);
            		alert.show();
            		retorn=true;
            		break;
            	case R.id.deleteStatistics:
            		// Clears statistics in memory only; the stored values are overwritten when
            		// onPause saves.
            		aplic.gamesPlayed=0;
            		aplic.highScores=new HashMap<String,Integer>();
            		retorn=true;
            		break;
            	case R.id.exit:
            		this.finish();
            		retorn=true;
            		break;
            	default:
                   retorn = super.onOptionsItemSelected(item);
            }
            return retorn;
    }
    
    @Override
	protected void onDestroy() {
    	// Releases the banner before the activity is torn down.
    	adView.destroy();
    	super.onDestroy();
	}
    
    @Override
	protected void onPause() {
    	super.onPause();
    	SharedPreferences prefs =
    	    PreferenceManager.getDefaultSharedPreferences(aplic);    	
        SharedPreferences.Editor editor =
        	prefs.edit();
        
        editor.putInt("gamesPlayed",aplic.gamesPlayed);
        // Every stored highScore_ key is queued for removal before the current map is written, so
        // scores cleared from memory also disappear from storage. A later putInt of the same key
        // in this editor replaces its pending removal, so the rewritten scores keep their values.
        Map<String,?> preferences=prefs.getAll();
        for (String key : preferences.keySet()) {
        	if(key.startsWith("highScore_")){
        		editor.remove(key);
        	}
        }
        for(String str:aplic.highScores.keySet()){
        	editor.putInt("highScore_"+str,aplic.highScores.get(str));
        }
        // Selections and statistics are written whenever this activity pauses, as the process may
        // be killed afterwards without onDestroy.
        editor.putInt("indexDictionary", indexDictionary);
        editor.putInt("indexMode", indexMode);
        editor.putInt("indexLength", indexLength);
        editor.putInt("indexTime",indexTime);
        
    	// commit writes synchronously before onPause returns.
    	editor.commit();
	}
    
    /**
     * Steps back one dictionary and wraps from 0 to the last index, so with 3 entries, 0 becomes
     * 2. The mode, length and time pairs below follow the same pattern, and the forward methods
     * wrap past the last entry to 0.
     */
    public void prevDictionary(){
    	String[] dictionaries=getResources().getStringArray(R.array.dictionaryArrayValues);
    	indexDictionary--;
    	if (indexDictionary<0)
    		indexDictionary=dictionaries.length-1;
    	pinta_diccionari();
    }
    public void nextDictionary(){
    	String[] dictionaries=getResources().getStringArray(R.array.dictionaryArrayValues);
    	indexDictionary++;
    	if (indexDictionary>=dictionaries.length){
    		indexDictionary=0;
    	}
    	pinta_diccionari();
    }
    
    public void prevMode(){
    	String[] modes=getResources().getStringArray(R.array.modeArrayValues);
    	indexMode--;
    	if (indexMode<0)
    		indexMode=modes.length-1;
    	pinta_mode();
    }
    public void nextMode(){
    	String[] modes=getResources().getStringArray(R.array.modeArrayValues);
    	indexMode++;
    	if (indexMode>=modes.length){
    		indexMode=0;
    	}
    	pinta_mode();
    }
    
    public void prevLength(){
    	String[] wordLengths=getResources().getStringArray(R.array.wordLengthArrayValues);
    	indexLength--;
    	if (indexLength<0)
    		indexLength=wordLengths.length-1;
    	pinta_wordLength();
    }
    public void nextLength(){
    	String[] wordLengths=getResources().getStringArray(R.array.wordLengthArrayValues);
    	indexLength++;
    	if (indexLength>=wordLengths.length){
    		indexLength=0;
    	}
    	pinta_wordLength();
    }
    
    public void prevTime(){
    	String[] time=getResources().getStringArray(R.array.timeArrayValues);
    	indexTime--;
    	if (indexTime<0)
    		indexTime=time.length-1;
    	pinta_temps();
    }
    public void nextTime(){
    	String[] time=getResources().getStringArray(R.array.timeArrayValues);
    	indexTime++;
    	if (indexTime>=time.length){
    		indexTime=0;
    	}
    	pinta_temps();
    }
    
    public void setGameParams(){
    	String[] dictionaries=getResources().getStringArray(R.array.dictionaryArrayValues);
    	aplic.dictionary=dictionaries[indexDictionary];
    	String[] modes=getResources().getStringArray(R.array.modeArrayValues);
    	aplic.mode=Integer.parseInt(modes[indexMode]);
    	if (indexMode==0){
    		aplic.wordLength=4;
    		aplic.num_linies=3;
    			aplic.calcula_linia_central();
    		aplic.time=120000;
    		aplic.noTime=false;
    	} else {
	    	String[] wordLengths=getResources().getStringArray(R.array.wordLengthArrayValues);
	    	aplic.wordLength=Integer.parseInt(wordLengths[indexLength]);
	    	String[] time=getResources().getStringArray(R.array.timeArrayValues);
	    	aplic.time=Integer.parseInt(time[indexTime]);
	    	if (aplic.time==0)
	    		aplic.noTime=true;
	    	else
	    		aplic.noTime=false;
    	}
    }
    
    /**
     * Resets an out-of-range index to 0, which covers a saved index from a longer array, then sets
     * and resizes the label and asks the handler to invalidate the layout. Labels come from
     * dictionaryArray while setGameParams reads dictionaryArrayValues at the same index, so both
     * arrays must stay aligned.
     */
    public void pinta_diccionari(){
    	String[] dictionaryNames=getResources().getStringArray(R.array.dictionaryArray);
    	if(indexDictionary>dictionaryNames.length-1)
    		indexDictionary=0;
    	diccionariView.setText(dictionaryNames[indexDictionary]);
    	diccionariView.resize();
    	mHandler.sendEmptyMessage(HANDLE_INVALIDA_LAYOUT);
    }

	/**
	 * Mode index 0 hides the length and time rows with INVISIBLE, which keeps their space, since
	 * setGameParams ignores those selections for that mode.
	 */
	public void pinta_mode(){
    	String[] modeNames=getResources().getStringArray(R.array.modeArray);
    	if(indexMode>modeNames.length-1)
    		indexMode=0;
    	modeView.setText(modeNames[indexMode]);
    	modeView.resize();
    	if(indexMode==0)
    	{
    		layoutTamany.setVisibility(LinearLayout.INVISIBLE);
    		layoutTemps.setVisibility(LinearLayout.INVISIBLE);
    	}else{
    		layoutTamany.setVisibility(LinearLayout.VISIBLE);
    		layoutTemps.setVisibility(LinearLayout.VISIBLE);
    	}
    	mHandler.sendEmptyMessage(HANDLE_INVALIDA_LAYOUT);
    }

	/**
	 * Clamps the index the same way as pinta_diccionari. wordLengthArray labels must line up with
	 * wordLengthArrayValues.
	 */
	public void pinta_wordLength(){
    	String[] wordLengthNames=getResources().getStringArray(R.array.wordLengthArray);
    	if(indexLength>wordLengthNames.length-1)
    		indexLength=0;
    	wordLengthView.setText(wordLengthNames[indexLength]);
    	wordLengthView.resize();
    	mHandler.sendEmptyMessage(HANDLE_INVALIDA_LAYOUT);
    }

	/**
	 * Clamps the index the same way. timeArray labels must line up with timeArrayValues.
	 */
	public void pinta_temps(){
    	String[] timeNames=getResources().getStringArray(R.array.timeArray);
    	if(indexTime>timeNames.length-1)
    		indexTime=0;
    	timeView.setText(timeNames[indexTime]);
    	timeView.resize();
    	mHandler.sendEmptyMessage(HANDLE_INVALIDA_LAYOUT);
    }
	
	/**
	 * Builds one non-clickable letter tile per character of the upper-cased app name. A weight of
	 * 1.0 on each tile splits the row width equally among them. removeAllViews runs first so
	 * repeated calls do not stack tiles.
	 */
	public void pinta_titol(){
		layoutTitol.removeAllViews();
		String titol=getString(R.string.app_name);
		titol=titol.toUpperCase();
		char lletra;
        for(int i=0; i<titol.length(); i++){
        	BigTextButton btn=new BigTextButton(getApplicationContext());
        	btn.setBackgroundResource(R.drawable.anag_letras);
        	LinearLayout.LayoutParams lp =
        		new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        	btn.setLayoutParams(lp);
        	lletra=titol.charAt(i);
            btn.setText(""+lletra);
            btn.setClickable(false);
            layoutTitol.addView(btn);
        }
	}
}
