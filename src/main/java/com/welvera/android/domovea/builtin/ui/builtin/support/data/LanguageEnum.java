/*
 * Maps each selectable language to a code and a string resource for its display name. A static
 * code-to-value map gives reverse lookup, and getList gives all entries in declaration order for
 * pickers.
 */
package com.welvera.android.domovea.builtin.ui.builtin.support.data;

import com.welvera.android.domovea.builtin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum LanguageEnum {
	AUTOMATIC("Auto", R.string.builtin_lang_automatic),
	ENGLISH("en", R.string.builtin_lang_english),
	FRANCAIS("fr", R.string.builtin_lang_francais),
	DEUTSCH("de", R.string.builtin_lang_deutsch),
	NEDERLANDS("nl", R.string.builtin_lang_nederlands),
	TURKISH("tr", R.string.builtin_lang_turkish),
	ZHONG_GUO("zh", R.string.builtin_lang_zhong),
	PORTUGUEUSE("pt", R.string.builtin_lang_portuguese),
	SWEDISH("sv", R.string.builtin_lang_swedish),
	NORWEGIAN("no", R.string.builtin_lang_norwegian),
	SPANISH("es", R.string.builtin_lang_spanish),
	ITALIAN("it", R.string.builtin_lang_italian);
	

	/**
	 * A two-letter language code, except AUTOMATIC, which uses "Auto".
	 */
	public final String code;
	public final int label;
	
	/**
	 * Filled once when the class loads, with one entry per constant keyed by its code; later
	 * constants would overwrite earlier ones with the same code.
	 */
	private static final Map<String, LanguageEnum> byCodeMap = new HashMap<String, LanguageEnum>();
    static {
        for (LanguageEnum lang : LanguageEnum.values())
            byCodeMap.put(lang.code, lang);
    };
	
	private LanguageEnum(String code, int label){
		this.code = code;
		this.label = label;
	}
	
    /**
     * Returns null for any code not in the table; matching is exact and case-sensitive, so "EN"
     * does not find ENGLISH.
     */
    public static LanguageEnum getByCode(String code){
        return byCodeMap.get(code);
    }  
    
    /**
     * Returns a new mutable list on each call, so callers may sort or remove entries without
     * touching the enum.
     */
    public static List<LanguageEnum> getList(){
        return new ArrayList<LanguageEnum>(Arrays.asList(LanguageEnum.values()));
    	
    }
}
