/*
 * Runs one timed word-puzzle game in which each column of a letter grid can be rotated up or down
 * until the central row spells a word from the loaded list. The board lives in lletres_panell, and
 * the timer lives in mStartTime/mStartPauseTime. Handler callbacks, button clicks and lifecycle
 * methods all move the game through the estat values, and pinta_pantalla redraws the screen for
 * whichever state is current. Settings, the word list, the statistics and the central-row index
 * are kept on the shared MakeWordApplication object, so they outlive this activity.
 * onSaveInstanceState and recupera_activitat carry both the board and these settings across
 * activity recreation.
 */
package com.solrirel.MakeWord;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class Main extends Activity implements View.OnClickListener {
	
	/**
	 * Delay in milliseconds between revealing an unsolved word and enabling the Next button.
	 */
	public static final long TIME_FOR_NEXT = 2000;
	/**
	 * Bonus in milliseconds that word_win adds to the remaining time by moving mStartTime forward.
	 */
	public static final long TIME_FOR_WORD = 20000;
	
	/** Aplication storge **/
	public MakeWordApplication aplic; 
	
	/** The main layout, used as a base for ads **/
	public LinearLayout mainLayout;
	
	/** Ads **/
	public AdView adView;
	/**
	 * Built once in onCreate, with its test flag taken from DEV_MODE and its keywords filled by
	 * UtilsLang.
	 */
	public AdRequest request;
	
	/** Game status **/
	public boolean gamePaused = false;
	/**
	 * When true, mUpdateTimeTask stops reposting itself, and stop_timer/restart_timer use the flag
	 * so that a repeated stop or start has no effect.
	 */
	public boolean timerStopped = false;
	
	/** Layout containers **/
	LinearLayout[] idsLayoutLinies = new LinearLayout[10];
	
	/** Layout for letter lines **/
	public LinearLayout layoutLinies, layoutLiniaSuperior, layoutLiniaInferior;
		
	/** Letters in the game panel **/
	public char lletres_panell[][];
	
	/** Game values **/
	public int punts=0; // Current points
	/**
	 * Saved and restored with the instance state.
	 */
	public int pecesColocades=0;	// 0 at the start of a word, the word length when solved
	/**
	 * The target word, chosen at random by nextWord and embedded column by column into the board
	 * by inicialitza_lletres_panell.
	 */
	public String paraulaSelected = ""; // current selected word to reemplace
	/**
	 * This is not the wall-clock start: pauses and word bonuses shift it forward, so the remaining
	 * time is always aplic.time - (now - mStartTime).
	 */
	public long mStartTime = 0;
	/**
	 * Set by stop_timer so that restart_timer and onResume can add the stopped interval to
	 * mStartTime.
	 */
	public long mStartPauseTime = 0;
	/**
	 * Set by word_win; nextWord reads it to decide whether a level-up check applies and whether
	 * the Next button means "next word" or "show solution".
	 */
	public boolean word_winned=false;
	/**
	 * True after the player asks for the solution; a second press of Next then moves on instead of
	 * revealing the answer again.
	 */
	public boolean solved = false;
	
	/** Controls **/
	public ImageButton btnNext, btnPause, btnDefinition;
	public TextView puntsTxt, timeLeftTxt;
	
	/**
	 * Created on the thread that builds the activity, so both runnables below run on the UI thread
	 * and may touch views directly.
	 */
	private Handler mHandler = new Handler();
	

	
	/**
	 * Ticks every 100 ms while the timer runs, and stops by not reposting once time is up or
	 * timerStopped is set.
	 */
	public Runnable mUpdateTimeTask = new Runnable() { 
	    /**
		 * This method makes the loop to update the time in the timer
		 */
		public void run() { 
	    	// A tick already queued when stop_timer runs is ignored here, so no extra redraw or
	    	// end of game happens after a stop.
	    	if(!timerStopped){
	    		// Example: with aplic.time 120000 and 30000 ms elapsed since mStartTime, millis is
	    		// 90000 and the loop keeps going.
	    		final long start = mStartTime; 

		        pintaTemps();
		        
		        // Timer control
		        final long millis = aplic.time - (System.currentTimeMillis() - start);
		        
                // game_ended is reached only here, and the task is not reposted, so the dialog
                // appears once per timeout.
                if (millis<=0){
                	game_ended();
                } else {
                	mHandler.postDelayed(mUpdateTimeTask, 100);
                }
	    	}	
	    } 
	};
	
	/**
	 * Posted by nextWord TIME_FOR_NEXT ms after the solution is revealed; it switches to the state
	 * where Next becomes clickable again.
	 */
	public Runnable mExecNextWord = new Runnable() { 
		/**
		 * This method is executed after clicking in the 'solve' button and the
		 * correct word will be showed.
		 */
		public void run() {
			estat = MakeWordApplication.ESTAT_SOLVED_NEXT;
			pinta_pantalla(estat);			
			// The clock keeps running during the two-second reveal and only stops here.
			stop_timer();
		}
	};

	/**
	 * One of the MakeWordApplication.ESTAT_* values; pinta_pantalla, restart_timer and onResume
	 * all branch on it.
	 */
	public int estat; // Game state
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Log.d("solrirel", "Create Main");
        
        // Records whether this is a fresh start or a recreation, so a new game is only started in
        // the former case.
        boolean activitat_recuperada = false;

        aplic = ((MakeWordApplication) this.getApplication());
        
	    if (savedInstanceState != null) {
	    	activitat_recuperada = true;
	    	// This must run before the views exist, so it only restores fields; the restored board
	    	// is drawn later through pinta_pantalla.
	    	recupera_activitat(savedInstanceState);
	     				
		}
        setContentView(R.layout.main);
        
        puntsTxt = (TextView) this.findViewById(R.id.points);
        puntsTxt.setText(""+punts);
        
        timeLeftTxt = (TextView) this.findViewById(R.id.timeLeft);
        
        // Panells
		layoutLinies = (LinearLayout) this.findViewById(R.id.layoutLinies);
		layoutLiniaSuperior = (LinearLayout) this.findViewById(R.id.layoutLiniaSuperior);
		layoutLiniaInferior = (LinearLayout) this.findViewById(R.id.layoutLiniaInferior);
		
		// Buttons
		btnNext = (ImageButton) this.findViewById(R.id.btnNext);
		btnPause = (ImageButton) this.findViewById(R.id.btnPause);
		btnDefinition = (ImageButton) this.findViewById(R.id.btnDefinition);
		
		btnNext.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnDefinition.setOnClickListener(this);
		
		// Retries are done inside loadDictionary; a null result means the list could not be loaded
		// after all attempts.
		aplic.wordList = loadDictionary(getDictionary(), getWordLenght()); 
		
		if (aplic.wordList==null) {
			// Without a word list no word can be chosen, so the activity closes right after the
			// error toast shown by loadDictionary.
			finish();
		} else {
			
			// Instantiate an ad view and add it to your view hierarchy.
	        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
	        
	        mainLayout.invalidate();
			
	        // Create the adView
	        adView = new AdView(this, AdSize.BANNER, "YOUR_AD_PUBLISHER_ID");
	
	        // Add the adView to it
	        LinearLayout layout = (LinearLayout)findViewById(R.id.adsLayout);
	        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
	        layout.addView(adView);
	        layout.invalidate();
	        
	        mainLayout.invalidate();
	
	        // Initiate a generic request to load it with an ad
	        request = new AdRequest();
	        request.setTesting(MakeWordApplication.DEV_MODE);
	        UtilsLang.fill_request_words(request);
	        
	        adView.loadAd(request);
	        
	        // Set on the shared application object each time the game screen is created; nothing
	        // else in this class reads it.
	        aplic.actualitza_pref = true;
	    	
	        if (!activitat_recuperada){
	        	new_game();
	        } else {
	        	// The delayed mExecNextWord was dropped when the old activity was destroyed, so
	        	// the reveal state is advanced to ESTAT_SOLVED_NEXT here; otherwise the Next
	        	// button would stay disabled.
	        	if (estat == MakeWordApplication.ESTAT_SOLVED_2S){
					stop_timer(); 
					estat = MakeWordApplication.ESTAT_SOLVED_NEXT;
				}
	        }
	       
		
		}        
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Removing the callbacks ends the timer loop and the pending switch to the next word so
    	// they do not keep running after the activity is destroyed.
    	mHandler.removeCallbacks(mUpdateTimeTask);
    	mHandler.removeCallbacks(mExecNextWord);
    	// adView is only created when the word list loaded, so this relies on onCreate having
    	// reached that branch.
    	adView.destroy();
    }
	
	/**
	 * Creates the options menu
	 * @param menu
	 * @return
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	/**
	 * When user selects an item in the menu
	 * @param item
	 * @return
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
            case R.id.statistics:           	            	
            	// Builds one message holding the games-played count and one high score per
            	// dictionary.
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	AlertDialog alert;
            	
            	String cadena = "\n"+getString(R.string.gamesPlayed)+": "+aplic.gamesPlayed;
            	
            	// The two arrays are read index by index: display names from the first, high-score
            	// keys from the second, so they must have the same length and order.
            	String dictionaries[] = getResources().getStringArray(R.array.dictionaryArray);
            	String dictionariesValues[] = getResources().getStringArray(R.array.dictionaryArrayValues);           	
            	
            	int valor;
            	for (int i=0; i<dictionaries.length; i++){
            		valor = 0;
            		
            		// A dictionary with no recorded game is shown with a score of 0 instead of
            		// null.
            		if (aplic.highScores.get(dictionariesValues[i])!= null) {
            			valor = aplic.highScores.get(dictionariesValues[i]);
            		}
            		
            		cadena+="\n\n"+dictionaries[i]+"\n"+getString(R.string.highScoreIs)+": "+valor;
            	}
            	
            	
            	
            	builder.setMessage(cadena)
            	.setCancelable(true);
            	alert = builder.create();
            	alert.setTitle(R.string.statistics);
            	alert.show();
            	
                return true;
            case R.id.deleteStatistics:
            	aplic.gamesPlayed = 0;
            	// Replaces the map, so every high score reads as 0 afterwards.
            	aplic.highScores = new HashMap<String,Integer>();
            	
            	return true;
            case R.id.exit:
            	finish();
            	return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	
	public void onClick(View v) { 
		boolean movimiento = false;
		int viewId = v.getId();
		
		// The three fixed buttons are handled here; the generated arrow buttons are matched
		// afterwards by their id ranges.
		switch (viewId){
			case R.id.btnPause: 
				// The pause state.
				pause_game();
				break;
				
			case R.id.btnDefinition:
				// The definition state.
				show_definition();
				break;
			
			case R.id.btnNext:
				nextWord(false);
				break;
				
		}
		
		// Upper arrows use ids BASE_UP..BASE_UP+wordLength-1. For example, with a 5-letter word,
		// id 3 rotates column 3 up.
		if ((viewId>=BASE_UP) && (viewId<aplic.wordLength + BASE_UP )) {
			movimiento = true;
			click_superior(viewId-BASE_UP);	
		} 
		
		if (!movimiento){
			// Lower arrows start at BASE_DOWN (20), so the two ranges stay apart only while
			// wordLength is at most 20. For example, id 22 rotates column 2 down.
			if ((viewId>=BASE_DOWN) && (viewId<aplic.wordLength + BASE_DOWN )) {
				movimiento = true;
				click_inferior(viewId-BASE_DOWN);
			}
		}
		
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean recogut=false;
		
		// Returning true consumes the Back key, so the game can only be left through the menu or
		// the end-of-game dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back key pressed
			Log.d(this.getClass().getName(), "back button pressed");
			recogut = true;
		} else {
			recogut = super.onKeyDown(keyCode, event);
		}
		
		return recogut;
	}
	
	/**
	 * Records when the stop happened so that the stopped interval can later be added to
	 * mStartTime; a second call while stopped changes nothing.
	 */
	public void stop_timer(){
		if (!timerStopped){
			mStartPauseTime = System.currentTimeMillis();
			timerStopped=true;
			if (!aplic.noTime){
				mHandler.removeCallbacks(mUpdateTimeTask);
			}
		}
	}
	
	public void restart_timer(){
		// The clock stays frozen while paused or while a solved word is being shown. Callers must
		// therefore set estat to a playing state and clear gamePaused before calling this.
		if ((timerStopped) &&  (!gamePaused) && (estat!=MakeWordApplication.ESTAT_SOLVED_NEXT) && (estat!=MakeWordApplication.ESTAT_PARAULA_OK)){
			long new_time = System.currentTimeMillis();
			long timePaused = new_time - mStartPauseTime;
			// Example: a 5000 ms pause moves mStartTime 5000 ms later, so the remaining time is
			// the same as before the pause.
			mStartTime+=timePaused;
			timerStopped=false;
			
			if (!aplic.noTime){
				// The old callback is removed before posting, so a single tick loop is ever
				// queued.
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 100);
			}
		}
	}
	
	/**
	 * Pauses or resumes the game
	 */
	public void pause_game(){
		// On resume, gamePaused is cleared before restart_timer because restart_timer refuses to
		// run while it is set.
		if (gamePaused){
			gamePaused=false;
			estat = MakeWordApplication.ESTAT_JUGANT;
			restart_timer();
			pinta_pantalla(estat);			
		} else {
			gamePaused=true;
			estat = MakeWordApplication.ESTAT_PAUSED;
			// Drawing the paused state hides the board, so the player cannot study the letters
			// while the clock is stopped.
			pinta_pantalla(estat);
			stop_timer();
		}
	}
	
	/**
	 * Opens the definition of the selected word in the browser
	 */
	public void show_definition(){
		// Appends the lower-cased target word to the dictionary site prefix and opens it in any
		// app that handles the view intent.
		String url = UtilsLang.WF_DICCIONARI+paraulaSelected.toLowerCase();
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
	/**
	 * Pass to the next word.
	 */
	public void nextWord(boolean firstTime){
		int punts_lletra, punts_lletres_linia;
		
		// The first press of Next on an unsolved word only reveals the answer; after solved is
		// set, the next press falls through to the else branch and picks a new word.
		if ((!firstTime) && (!word_winned) && (!solved)){
			// Shows the solution and passes to the next word after a while
			solved = true;
			// Marks every letter as placed for the revealed word.
			pecesColocades = getWordLenght();
			estat = MakeWordApplication.ESTAT_SOLVED_2S;
			pinta_pantalla(estat);
			// The Next button stays disabled in ESTAT_SOLVED_2S until this runnable fires.
			mHandler.postDelayed(mExecNextWord, TIME_FOR_NEXT);
		} else {
			// Level progression applies only after a won word in challenge mode; skipped or
			// revealed words never raise the difficulty.
			if (word_winned && aplic.mode == MakeWordApplication.MODE_CHALLENGE){
				// After every PUNT_PER_AUGMENTAR_LLETRA points the word grows by one letter (up to
				// MAX_LLETRES) and the grid drops back to 3 lines.
				punts_lletra = punts % MakeWordApplication.PUNT_PER_AUGMENTAR_LLETRA;
				if (punts_lletra == 0){
					if (aplic.wordLength<MakeWordApplication.MAX_LLETRES){
						aplic.wordLength++;
						aplic.wordList = loadDictionary(getDictionary(), getWordLenght());
					}
					
					// The list for the new length may fail to load; the game then ends instead of
					// picking from a missing list.
					if (aplic.wordList == null) {
						finish();
						return;
					} else {
						aplic.num_linies = 3;
						// The central row depends on num_linies, so it is recalculated whenever
						// the number of lines changes.
						aplic.calcula_linia_central();																		
					}				
				} else {
					// Between letter increases, a line is added each time the remainder reaches a
					// multiple of PUNT_PER_AUGMENTAR_LINIA.
					punts_lletres_linia = punts_lletra % MakeWordApplication.PUNT_PER_AUGMENTAR_LINIA;
					if (punts_lletres_linia == 0){
						aplic.num_linies++;						
						aplic.calcula_linia_central();
					}				
				}
			}
			// estat must be a playing state before restart_timer, which will not restart from
			// ESTAT_PARAULA_OK or ESTAT_SOLVED_NEXT.
			estat = MakeWordApplication.ESTAT_JUGANT;
			
			restart_timer();
			word_winned = false;
			solved = false;
			pecesColocades = 0;
			
			
			
			/* Selects a word, of current lenght */					
			Random generadorRnd;
			int aleatorio = 0;
			
			generadorRnd = new Random( );  
			
			try {
				// nextInt needs a positive bound; if it throws, the size is logged and index 0 is
				// used.
				aleatorio = generadorRnd.nextInt(aplic.wordList.size());
			} catch (Exception e){
				Log.d("solrirel", "Error en random: ");
				Log.d("solrirel", "size: "+aplic.wordList.size());
			}
			paraulaSelected = aplic.wordList.get(aleatorio);
			
			Log.d("solrirel", "Paraula seleccionada: "+paraulaSelected);
			
			// The board must be rebuilt for the new word before pinta_pantalla draws it.
			inicialitza_lletres_panell();
			
			pinta_pantalla(estat);
			
		
		}
	}
	
	/**
	 * Initialzes the letters in the game panel
	 */
	public void inicialitza_lletres_panell(){
			
		int random_position;
		Random posRnd;
		boolean ha_guanyat;
		
		// Builds a fresh grid and repeats until the central row is not already a listed word, so a
		// new word never starts solved.
		do {
			// The array always has full MAX size; only the first num_linies rows and wordLength
			// columns are used.
			lletres_panell = new char[MakeWordApplication.MAX_LINIES][MakeWordApplication.MAX_LLETRES];
			
			// Puts random letters in the game panel
			for (int i=0; i<aplic.wordLength; i++){
				for (int j=0; j<aplic.num_linies; j++){
					posRnd = new Random();
					random_position = posRnd.nextInt(26);
					
					// Fills every used cell with a random uppercase letter from 'A' to 'Z'.
					lletres_panell[j][i] = (char) (65+random_position);
				}			
			}
			
			// Puts the word letters in the game panel
			for (int i=0; i<aplic.wordLength; i++){
				posRnd = new Random();
				// Each letter of the target word goes into a random row of its own column, so
				// rotating every column can always bring the word to the central row.
				int nLinia = posRnd.nextInt(aplic.num_linies);
				
				lletres_panell[nLinia][i] = paraulaSelected.charAt(i);
			}
			
			ha_guanyat = comprova_linia_guanyadora();
	
		} while (ha_guanyat); 
	}

	/**
	 * Redraws the whole board from lletres_panell; the arrow rows are recreated too, so their
	 * click state is reset.
	 */
	public void pinta_taulell() {	
		pinta_linia_superior();
		pinta_peces();
		pinta_linia_inferior();
		
		if (!aplic.noTime){
			pintaTemps();
		}
	}

	/**
	 * Arrow button ids are offsets from these bases, and onClick decodes them by subtracting the
	 * same base.
	 */
	public static final int BASE_UP = 0;
	public static final int BASE_DOWN = 20;
	/**
	 * Displays the arrows of the upper line
	 */
	public void pinta_linia_superior() {
		ImageButton btn;
		ViewGroup.LayoutParams params;
		
		// Old arrows are removed first so the row always holds exactly wordLength buttons.
		layoutLiniaSuperior.removeAllViews();						

		for (int i=0; i<aplic.wordLength; i++){								
			btn = new ImageButton(this.getApplicationContext());
			btn.setBackgroundResource(R.drawable.flechas_up);		
						
			// Equal weights give each arrow the same width across the row.
			params = new LinearLayout.LayoutParams(			     
		        LinearLayout.LayoutParams.FILL_PARENT, // width						
		        LinearLayout.LayoutParams.FILL_PARENT, // height			        
		        1.0f);
			
			btn.setLayoutParams(params);								
			btn.setId(i+BASE_UP);
			btn.setClickable(true);
			btn.setOnClickListener(this);
			
			layoutLiniaSuperior.addView(btn);
			
		}
	}
	
	/**
	 * Looks the arrows up by id, so it only works after pinta_linia_superior and
	 * pinta_linia_inferior have drawn them.
	 */
	public void desactiva_fletxes(){
		ImageButton btnSup, btnInf;
		for (int i=0; i<aplic.wordLength; i++){								
			btnSup = (ImageButton) this.findViewById(i+BASE_UP);
			btnInf = (ImageButton) this.findViewById(i+BASE_DOWN);
			
			btnSup.setClickable(false);
			btnInf.setClickable(false);
		}
	}
	
	/**
	 * Displays the arrows of the lower line
	 */
	public void pinta_linia_inferior() {
		
		ImageButton btn;
		ViewGroup.LayoutParams params;
		
		// Same construction as the upper arrows but with ids from BASE_DOWN, which is how onClick
		// tells the two directions apart.
		layoutLiniaInferior.removeAllViews();						

		for (int i=0; i<aplic.wordLength; i++){								
			btn = new ImageButton(this.getApplicationContext());
			btn.setBackgroundResource(R.drawable.flechas_down);		
						
			params = new LinearLayout.LayoutParams(			     
		        LinearLayout.LayoutParams.FILL_PARENT, // width						
		        LinearLayout.LayoutParams.FILL_PARENT, // height			        
		        1.0f);
			
			btn.setLayoutParams(params);								
			btn.setId(i+BASE_DOWN);
			btn.setClickable(true);
			btn.setOnClickListener(this);
			
			layoutLiniaInferior.addView(btn);
			
		}
	}

	/** 
	 * Displays the letter lines.
	 */
	public void pinta_peces(){
		LinearLayout auxLinear;
		ViewGroup.LayoutParams params;
		
		// Each line gets its own horizontal layout, kept in idsLayoutLinies so that pinta_linia
		// can fill it; the array holds at most 10 lines.
		layoutLinies.removeAllViews();
		
		for (int numLinia=0; numLinia<aplic.num_linies; numLinia++){
		
			auxLinear = new LinearLayout(this.getApplicationContext());
			
			params = new LinearLayout.LayoutParams(			     
		        LinearLayout.LayoutParams.FILL_PARENT, // width						
		        LinearLayout.LayoutParams.FILL_PARENT, // height			        
		        1.0f);
			
			auxLinear.setLayoutParams(params);		
			idsLayoutLinies[numLinia] = auxLinear;
			
			pinta_linia(numLinia);
						
			layoutLinies.addView(auxLinear);
		}		
	}

	/**
	 * Display a game line.
	 * @param num_linia
	 */
	public void pinta_linia(int num_linia) {
		LinearLayout auxLayout;
		ViewGroup.LayoutParams params;
		BigTextButton btn;
		
		// Reads the container that pinta_peces stored for this line just before the call.
		auxLayout = idsLayoutLinies[num_linia];					
		
		for (int i=0; i<aplic.wordLength; i++){								
			btn = new BigTextButton(this.getApplicationContext());
			btn.setBackgroundResource(R.drawable.anag_letras);		
						
			params = new LinearLayout.LayoutParams(			     
		        LinearLayout.LayoutParams.FILL_PARENT, // width						
		        LinearLayout.LayoutParams.FILL_PARENT, // height			        
		        1.0f);
			
			btn.setLayoutParams(params);								
			btn.setText(""+lletres_panell[num_linia][i]);
			// Letter ids are laid out row by row: with wordLength 5, row 2 column 3 gets 2*5+3 =
			// 13 plus INDEX_LLETRES, and the highlight methods rebuild the same formula.
			btn.setId(aplic.wordLength*num_linia+i+MakeWordApplication.INDEX_LLETRES);			
			// Letters are display only; moves happen through the arrows.
			btn.setClickable(false);
			
			auxLayout.addView(btn);			
			
		}	
	}
	
	// Retorna el diccionario actual
	public String getDictionary(){
		return aplic.dictionary;
	}

	// Retorna el tamaño de palabra actual
	public int getWordLenght(){
		return aplic.wordLength;
	}
	
	/**
	 * Is executed when an arrow is clicked up and the letters are moved
	 * @param posicio Is the selected arrow (0..wordLength-1)
	 */
	public void click_superior(int posicio){
		char lletra_inicial;
		
		// Rotates one column upward: with rows A,B,C the column becomes B,C,A, and the top letter
		// wraps to the bottom.
		lletra_inicial = lletres_panell[0][posicio];
		
		// Moves the letters
		for (int i=1; i<aplic.num_linies; i++){
			lletres_panell[i-1][posicio] = lletres_panell[i][posicio];
		}
		
		lletres_panell[aplic.num_linies-1][posicio] = lletra_inicial;
		
		// The board is redrawn before highlighting, because the highlight methods look up the new
		// letter buttons by id.
		pinta_taulell();
		
		boolean guanya = comprova_linia_guanyadora();
		
		if (guanya){
			word_win();
		} else {
			pinta_resultat_erroni();
		}
		
	}
	
	/**
	 * Is executed when an arrow is clicked down and the letters are moved
	 * @param posicio Is the selected arrow (0..wordLength-1)
	 */
	public void click_inferior(int posicio){
		char lletra_final;
		
		// Rotates one column downward: with rows A,B,C the column becomes C,A,B, and the bottom
		// letter wraps to the top.
		lletra_final = lletres_panell[aplic.num_linies-1][posicio];
		
		// Moves the letters
		for (int i=aplic.num_linies-2; i>=0; i--){
			lletres_panell[i+1][posicio] = lletres_panell[i][posicio];
		}
		
		lletres_panell[0][posicio] = lletra_final;
		
		pinta_taulell();
		
		boolean guanya = comprova_linia_guanyadora();
		
		if (guanya){
			word_win();
		} else {
			pinta_resultat_erroni();
		}
	}
	
	/**
	 * Reads the central row and accepts any word in the current list, not only paraulaSelected.
	 */
	public boolean comprova_linia_guanyadora(){
		boolean result=false;
		String paraulaResultant = "";
		
		for (int i=0; i<aplic.wordLength; i++){
			paraulaResultant += lletres_panell[aplic.linia_central][i];
		}
		
		Log.d("solrirel", "Paraula resultant:  "+paraulaResultant);
		
		// contains on a List is a linear scan of the whole word list on each move.
		if (aplic.wordList.contains(paraulaResultant)){
			result = true;
		} else {
			Log.d("solrirel", "Paraula no igual ");
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Word solved
	 */
	public void word_win(){
		// Arrows are disabled first so the solved board cannot be changed.
		desactiva_fletxes();
	    pinta_resultat_correcte();
		Log.d("solrirel", "Paraula guanyada");
	    
	    word_winned = true;
	    
	    // ADD winned points
	    punts++;
	    puntsTxt.setText(""+punts);
	    
	    if (!aplic.noTime){
	    	// Moving the start forward adds TIME_FOR_WORD to the remaining time, for example 40000
	    	// ms left becomes 60000 ms.
	    	mStartTime+=TIME_FOR_WORD; // Each word gives extra time
	    }
	    
	    // ESTAT_PARAULA_OK makes Next advance to a new word, and it keeps restart_timer from
	    // running until nextWord changes the state.
	    estat = MakeWordApplication.ESTAT_PARAULA_OK;
	    pinta_pantalla(estat);	    
	    
	    stop_timer();
	}
	
	
	
	/**
	 * Paints the central row with the default pressed background, marking it as not a word.
	 */
	public void pinta_resultat_erroni(){
		BigTextButton btn;
		for (int i=0; i<getWordLenght(); i++){
			btn = (BigTextButton) this.findViewById(aplic.linia_central*aplic.wordLength+i+MakeWordApplication.INDEX_LLETRES);
			btn.setBackgroundResource(R.drawable.anag_letras_push);
		}		
	}
	
	public void pinta_resultat_correcte(){
		BigTextButton btn;
		for (int i=0; i<getWordLenght(); i++){
			btn = (BigTextButton) this.findViewById(aplic.linia_central*aplic.wordLength+i+MakeWordApplication.INDEX_LLETRES);
			btn.setBackgroundResource(R.drawable.anag_letras_verd);
		}		
	}
	
	/**
	 * For each column, marks the first row from the top that holds the expected letter; that may
	 * be a random filler letter rather than the placed one.
	 */
	public void pinta_paraula_correcta(){
		BigTextButton btn;
		
		boolean lletra_trobada;
		
		for (int i=0; i<getWordLenght(); i++){
			
			lletra_trobada=false;
			
			for (int j=0;j<aplic.num_linies && (!lletra_trobada);j++){
				if (lletres_panell[j][i]==paraulaSelected.charAt(i)){
					btn = (BigTextButton) this.findViewById(j*aplic.wordLength+i+MakeWordApplication.INDEX_LLETRES);
					btn.setBackgroundResource(R.drawable.anag_letras_verd);
					lletra_trobada=true;
				}				
			}
		}		
	}
	
	/**
	 * Resets pause and timer flags before nextWord so that its restart_timer call does nothing.
	 */
	public void new_game(){
		
		gamePaused = false;
		timerStopped = false;			
		punts=0;

		// Challenge mode always starts from 4 letters, 3 lines and 120000 ms (2:00), and reloads
		// the list for 4 letters.
		if (aplic.mode==MakeWordApplication.MODE_CHALLENGE){
			aplic.wordLength = 4;
			aplic.num_linies=3;						
			aplic.calcula_linia_central();
			aplic.time = 120000; // 2 minutes (120*1000)	
			aplic.noTime=false;
			aplic.wordList = loadDictionary(getDictionary(), getWordLenght());
		}
		
		aplic.gamesPlayed++;
		
		puntsTxt.setText(""+punts);
		
		// Passing true skips the reveal branch, so the first word is chosen directly.
		nextWord(true); 
		
		if (!aplic.noTime){
			// Started after the board is built, so the drawing time is not counted against the
			// player.
			mStartTime = System.currentTimeMillis();
		
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 100);
		}
	}
	
	public void game_ended(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert;
		
		boolean madeHighScore=false;
		
		
		int valor = 0;
		// High scores are kept per dictionary key; a dictionary not played before counts as 0.
		if (aplic.highScores.get(aplic.dictionary)!= null) {
			valor = aplic.highScores.get(aplic.dictionary);
		}
				

		// Only a strictly higher score replaces the record, so a tie is not announced.
		if (punts>valor){
			madeHighScore = true;
			aplic.highScores.put(aplic.dictionary, punts);	    	
		}
		
		String cadena = "\n"+getText(R.string.finishedGame);
		cadena += "\n\n"+getText(R.string.yourScoreIs)+":  "+punts;
		if (madeHighScore){
			cadena += "\n\n"+getText(R.string.congratulations)+"\n";
		}
		
		builder.setMessage(cadena)
		.setCancelable(true)
		.setPositiveButton(R.string.newGame, new DialogInterface.OnClickListener() {
			// Starts a new game in this same activity, reusing the current settings.
			public void onClick(DialogInterface dialog, int id) {
				new_game();
			}
		})
		.setNegativeButton(R.string.mainMenu, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
	
		alert = builder.create();
		alert.show();
	}
	
	/**
	 * Shows actual time in timeTxt
	 *
	 */
	public void pintaTemps() {
		final long start = mStartTime; 

        // Example: 95000 ms left gives 95 s, shown as 1:35; 65000 ms is shown as 1:05 thanks to
        // the padding branch; negative values show 0:00.
        long millis = aplic.time - (System.currentTimeMillis() - start);
        if (millis<0) {
        	millis = 0;
        }
        
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        if (seconds < 10) {
        	timeLeftTxt.setText(""+minutes+":0" + seconds);
        } else {
        	timeLeftTxt.setText(""+minutes+":" + seconds);
        }
	}
	
	/**
	 * Reads the list for the application's current dictionary and word length, and also stores it
	 * on aplic.
	 */
	public List<String> loadDictionary(String dict, int wordLength) {   	
    	
    	int reintents=0;
    	
    	aplic.wordList = UtilsLang.getDictionary(aplic, getDictionary(), getWordLenght()); 
    	
    	// Up to five more attempts after the first, so at most six loads before giving up.
    	while ((reintents<5)&&(aplic.wordList==null)){
    		aplic.wordList = UtilsLang.getDictionary(aplic, getDictionary(), getWordLenght());
    		reintents++;
    	} 
    	
    	if (aplic.wordList==null){
    		// The toast is shown here; callers only need to check for null and close.
    		Toast.makeText(this, R.string.errorDiccionari, Toast.LENGTH_SHORT).show();  
    	}
    	
    	return aplic.wordList;
		
	}
	
	
	public void onLowMemory() {
        super.onLowMemory();
        Toast.makeText(this, R.string.lowMemory, Toast.LENGTH_LONG).show();        
    }
	
	@Override
    protected void onPause() {
        super.onPause();   
        Log.d("solrirel", "onPause in state: "+estat);
        // Freezes the clock while the activity is in the background, so time away is not charged.
        stop_timer();	
        Log.d("solrirel", "timerstopped val: "+timerStopped);
    }
	
	/**
	 * When application is going to resume, restart the thread
	 */
	@Override
    protected void onResume() {
        super.onResume();   
        
        Log.d("solrirel", "resuming in state: "+estat);
        
        // Only a game in progress restarts the clock; in other states restart_timer would refuse
        // anyway.
        if (estat==MakeWordApplication.ESTAT_JUGANT) {	        	        	
        	restart_timer();
        } else {
            // In paused or solved states the time spent away is added to mStartTime now, and
            // mStartPauseTime is reset so a later restart_timer does not add the same interval
            // twice.
            long timePaused = System.currentTimeMillis() - mStartPauseTime;
        	mStartTime+=timePaused;
        	mStartPauseTime = System.currentTimeMillis();
        }
        
        // Redraws from fields alone, which also draws a board restored by recupera_activitat.
        pinta_pantalla(estat); 	      
    }
	
	@Override
    protected void onRestart() {
        super.onRestart();   
    }
	
	
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Save UI state changes to the savedInstanceState.
	    // This bundle will be passed to onCreate if the process is
	    // killed and restarted.
	    stop_timer();
	    
	    outState.putBoolean("gamePaused", gamePaused);
	    outState.putBoolean("timerStopped", timerStopped);
	    
	    // Valores varios juego
	    outState.putInt("punts", punts);
	    outState.putInt("pecesColocades", pecesColocades);
	    outState.putString("paraulaSelected", paraulaSelected);
	    outState.putLong("mStartTime", mStartTime);
	    outState.putLong("mStartPauseTime", mStartPauseTime);	 
	    outState.putBoolean("word_winned", word_winned);
	    outState.putBoolean("solved", solved);
	    // Game settings from the shared application object are saved too, so a recreated activity
	    // rebuilds the same level even if that object was reset.
	    outState.putInt("wordLength", aplic.wordLength);	   
	    
	    // Estado actual
	    outState.putInt("mode",aplic.mode); 
	    outState.putInt("time",aplic.time);
	    outState.putString("dictionary",aplic.dictionary);
	    outState.putInt("num_linies", aplic.num_linies);
	    outState.putInt("linia_central", aplic.linia_central);
	    outState.putInt("gamesPlayed", aplic.gamesPlayed);
	    outState.putBoolean("noTime", aplic.noTime);
	    outState.putInt("actual_dictionary",aplic.actual_dictionary);
	    outState.putInt("actual_wordLength",aplic.actual_wordLength);
	    outState.putInt("estat",estat);
	    
	    String lletres="",valor=""; 
	    char[] letrero;
	    
	    
	    // The used part of the board is flattened row by row into one string; for example, 3 lines
	    // of 4 letters give 12 characters.
	    for (int i=0; i<aplic.num_linies; i++){
	    	letrero = lletres_panell[i];
	    	
	    	valor = "";
	    	for (int j=0; j<aplic.wordLength; j++){
	    		valor += ""+letrero[j];
	    	}
	    		    	
	    	lletres+=valor;
	    }
	    
	    Log.d("solrirel", "lletres: "+lletres);
	    
	    outState.putString("lletres_panell", lletres);
	    
	   
	}
	
	private void recupera_activitat(Bundle savedInstanceState) {
		
		String lletres;
				
		Log.d("solrirel", "Activitat recuperada");
		
	    // Restore UI state from the savedInstanceState.
	    // This bundle has also been passed to onCreate.
	    
	    gamePaused = savedInstanceState.getBoolean("gamePaused");
	    timerStopped = savedInstanceState.getBoolean("timerStopped");
	    
	    
	    // Recuperar valores del juego
	    punts = savedInstanceState.getInt("punts");
	    pecesColocades = savedInstanceState.getInt("pecesColocades");
	    paraulaSelected = savedInstanceState.getString("paraulaSelected");
	    mStartTime = savedInstanceState.getLong("mStartTime");
	    mStartPauseTime = savedInstanceState.getLong("mStartPauseTime");	
	    
	    word_winned = savedInstanceState.getBoolean("word_winned");
	    solved = savedInstanceState.getBoolean("solved");	   
	    aplic.wordLength = savedInstanceState.getInt("wordLength");
	    	    
	    // Estado actual
	    aplic.mode = savedInstanceState.getInt("mode");
	    aplic.time = savedInstanceState.getInt("time");
	    aplic.dictionary = savedInstanceState.getString("dictionary");
	    aplic.num_linies = savedInstanceState.getInt("num_linies");
	    aplic.linia_central = savedInstanceState.getInt("linia_central");
	    aplic.gamesPlayed = savedInstanceState.getInt("gamesPlayed");
	    aplic.noTime = savedInstanceState.getBoolean("noTime");
	    aplic.actual_dictionary = savedInstanceState.getInt("actual_dictionary");
	    aplic.actual_wordLength = savedInstanceState.getInt("actual_wordLength");
	    
	    estat = savedInstanceState.getInt("estat");	    
	    
	    lletres = savedInstanceState.getString("lletres_panell");
	    
	    // Rebuilds the grid at full MAX size, as inicialitza_lletres_panell does, so later
	    // indexing keeps working.
	    lletres_panell = new char[MakeWordApplication.MAX_LINIES][MakeWordApplication.MAX_LLETRES];
	    
	    for (int i=0; i<aplic.num_linies; i++)
	    	for (int j=0; j<aplic.wordLength; j++){
	    		// Inverse of the flattening in onSaveInstanceState: with wordLength 4, row 1
	    		// column 2 is read from index 6. It depends on wordLength and num_linies having
	    		// been restored first.
	    		lletres_panell[i][j] = lletres.charAt(i*aplic.wordLength+j);
	    	}
	}

	public void pinta_pantalla(int estat) {
		AnimationDrawable frameAnimation;
		
		// Each case sets the board, the arrows and the three buttons as a unit for one game state;
		// the ESTAT_PAUSED case only hides elements and changes the pause background.
		switch (estat){
		
		case MakeWordApplication.ESTAT_JUGANT:					
			btnNext.setBackgroundResource(R.drawable.boto_solve_on);
						
			btnPause.setClickable(true);
			btnPause.setBackgroundResource(R.drawable.boto_pause_on);
			
			btnDefinition.setClickable(false);
			btnDefinition.setBackgroundResource(R.drawable.diccionario_off);
			
			pinta_taulell();
			// The central row starts each play state with the default not-yet-a-word background.
			pinta_resultat_erroni();
			
			btnPause.setClickable(true);
			btnPause.setBackgroundResource(R.drawable.boto_pause_on);
			
			/* Mostrem tots els elements */	
			layoutLiniaInferior.setVisibility(View.VISIBLE);
			layoutLinies.setVisibility(View.VISIBLE);
			layoutLiniaSuperior.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnDefinition.setVisibility(View.VISIBLE);
			
			break;
			
		case MakeWordApplication.ESTAT_PARAULA_OK:
			pinta_taulell();
			pinta_resultat_correcte();
			desactiva_fletxes();
			
			/* Mostrem tots els elements */	
			layoutLiniaInferior.setVisibility(View.VISIBLE);
			layoutLinies.setVisibility(View.VISIBLE);
			layoutLiniaSuperior.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.VISIBLE);
			btnDefinition.setVisibility(View.VISIBLE);
			
			btnNext.setBackgroundResource(R.drawable.boto_next_on);   
			// The next-button background must be an animation, or a state list whose current item
			// is one, for this cast to work.
			frameAnimation = (AnimationDrawable) btnNext.getBackground().getCurrent();
	        frameAnimation.start();
			
			btnPause.setClickable(false);
			btnPause.setBackgroundResource(R.drawable.pause_of_2);
			
			btnDefinition.setClickable(true);
			btnDefinition.setBackgroundResource(R.drawable.boto_dict_on);
			
			
			break;
			
		// During the two-second reveal, Next is disabled so the reveal cannot be skipped before
		// mExecNextWord runs.
		case MakeWordApplication.ESTAT_SOLVED_2S:
			
			
			pinta_taulell();
			desactiva_fletxes();
			pinta_resultat_erroni();
			// The row-wide default background is set before the expected letters are painted
			// green, so only those cells stay highlighted.
			pinta_paraula_correcta();
			
			
			btnPause.setClickable(false);
			btnPause.setBackgroundResource(R.drawable.pause_of_2);
			
			btnNext.setClickable(false);
			btnNext.setBackgroundResource(R.drawable.seguent_off);
			
			btnDefinition.setClickable(true);
			btnDefinition.setBackgroundResource(R.drawable.boto_dict_on);
			
			
			break;
			
		// Same board as the reveal, but Next is enabled again and animated to show that the next
		// press moves on.
		case MakeWordApplication.ESTAT_SOLVED_NEXT:
			pinta_taulell();
			desactiva_fletxes();
			pinta_resultat_erroni();
			pinta_paraula_correcta();
			
			btnPause.setClickable(false);
			btnPause.setBackgroundResource(R.drawable.pause_of_2);
			
			btnDefinition.setClickable(true);
			btnDefinition.setBackgroundResource(R.drawable.boto_dict_on);
			
			btnNext.setClickable(true);
		    btnNext.setBackgroundResource(R.drawable.boto_next_on);
		    frameAnimation = (AnimationDrawable) btnNext.getBackground().getCurrent();
		    frameAnimation.start();
			
			break;
			
		case MakeWordApplication.ESTAT_PAUSED:
			
			/* Amaguem tots els elements */	
			btnPause.setBackgroundResource(R.drawable.pause_of_2);
			// The elements are made invisible rather than removed, so resuming only needs to set
			// them visible again.
			layoutLiniaInferior.setVisibility(View.INVISIBLE);
			layoutLinies.setVisibility(View.INVISIBLE);
			layoutLiniaSuperior.setVisibility(View.INVISIBLE);
			btnNext.setVisibility(View.INVISIBLE);
			btnDefinition.setVisibility(View.INVISIBLE);
			
			break;
		
		}
	}

}
