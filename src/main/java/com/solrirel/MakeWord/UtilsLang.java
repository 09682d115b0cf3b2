/*
 * Holds shared settings and helpers for the word game: ad account identifiers, a dictionary base
 * URL, the default dictionary name, loading of word lists through the application, and keyword
 * targeting for ad requests.
 */
package com.solrirel.MakeWord;

import com.google.ads.AdRequest;

import java.util.List;

public class UtilsLang {
	public static final String ID_AD = "YOUR_ADMOB_ID";
	public static final String ID_MOBFOX = "YOUR_MOBFOX_ID";
	public static final String WF_DICCIONARI = "http://www.collinsdictionary.com/dictionary/english/";

	/**
	 * This name matches the only word list that getDictionary loads.
	 */
	public static String getDefaultDictionary() {
		return "sowpods";
	}

	// Retorna la llista de paraules de la mida que toca; nomes hi ha el diccionari sowpods.
	public static List<String> getDictionary(MakeWordApplication aplic, String dict, int lengthWords) {
		return aplic.readWords(R.raw.sowpods, lengthWords);
	}
	
   /**
    * Changes the given request in place, adding a fixed set of seventeen keywords in English and
    * French to aim ads at game and word audiences.
    */
   public static void fill_request_words(AdRequest request) {
	   request.addKeyword("games");
       request.addKeyword("game");
       request.addKeyword("gamming");
       request.addKeyword("online");
       request.addKeyword("kids");
       request.addKeyword("casual");
       request.addKeyword("anagram");
       request.addKeyword("anagramme");
       request.addKeyword("word");
       request.addKeyword("mot");
       request.addKeyword("dictionary");
       request.addKeyword("dictionnaire");
       request.addKeyword("letter");
       request.addKeyword("lettre");
       request.addKeyword("jeux");
       request.addKeyword("jeu");
       request.addKeyword("android");
   }
}
