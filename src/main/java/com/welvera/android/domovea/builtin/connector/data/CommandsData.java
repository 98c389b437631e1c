package com.welvera.android.domovea.builtin.connector.data;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Classe envoyée au WS dans les paramètres du json.*/
public class CommandsData {
	/** Map of type:List<Commande> */
	public Map<String, List<CommandData>> typeCommands = new HashMap<String, List<CommandData>>();
}
