package com.welvera.android.domovea.builtin.services.server;

import com.welvera.android.domovea.builtin.bo.EphemerideInfoData;
import com.welvera.android.domovea.builtin.bo.Server;
import com.welvera.android.domovea.builtin.bo.User;
import com.welvera.android.domovea.builtin.connector.common.Result;
import com.welvera.android.domovea.builtin.services.NotConnectedException;
import com.welvera.android.domovea.builtin.services.ServerAlreadyExistException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionAbordedException;
import com.welvera.android.domovea.builtin.services.connection.ConnectionStepCallback;

import java.util.Date;
import java.util.List;

/**
 * Manages stored Server entries, local and remote, and the selection of the house to connect to.
 */
public interface ServerService {
	/**
	 * Create an ice connector for given server without any user.
	 * 
	 * No login/password are stored at this time.
	 * 
	 * @param protocol
	 * @param iceserverHost
	 * @param guid
	 */
	Server createServer(String protocol, String iceserverHost, String guid, User user, String password, Date lastConnexionDate, boolean isICEConnector) throws ServerAlreadyExistException;

	
	/**
	 * Return all local ICE handled servers
	 * @return  an unordered list of networks
	 */
	List<Server> getServerList();
	
	/**
	 * Return the last connected local ICE house
	 * 
	 * @param isRetryMode enable retry mode
	 * @return the last connected local ICE house, or null if not found
	 */
	Server getLastConnectedHouse(boolean isRetryMode);

	
	/**
	 * Select house and offer step handling during connection
	 * 
	 * @param server
	 * @param csc - nay be null
	 * @return
	 * @throws NotConnectedException if the role does not exists or the account has no user
	 */
	Result selectHouse(Server server, ConnectionStepCallback csc) throws NotConnectedException, ConnectionAbordedException;
	
	/**
	 * Is there any remote houses ? 
	 * 
	 * @return - false with local house, true with remote ILS house
	 */
	boolean hasRemoteConfiguration();
	
	/**
	 * Save (or clean) the current remote configuration
	 * 
	 * @param login - ILS login
	 * @param pwd - ILS password
	 * @param isICEConnector - true for LAN ICE, false for internet ICE (ILS server)
	 */
	void saveRemoteConfiguration(String login, String pwd, boolean isICEConnector);
	
	/**
	 * Synchronize the ILS houses, also update the local network
	 * 
	 * @return a list of ILS remote houses
	 * @throws NotConnectedException
	 */
	List<Server> syncHouses() throws NotConnectedException ;

	
	/**
	 * Return the remote configured user.
	 * 
	 * This user may not be the user that have a role.
	 * This user may have no role.
	 * 
	 * @return the user
	 */
	User getRemoteUser();
	

	/**
	 * Remote houses, as opposed to getServerList, which returns the local ICE houses.
	 */
	List<Server> getRemoteHouses();


	/**
	 * Local counterpart of getRemoteUser.
	 */
	User getLocalUser();
	
	/**
	 * Same integer id as taken by deleteRemotePassword.
	 */
	Server getById(int id);
	
	void removeServer(Server s);

	void updateServer(Server s);

	/**
	 * from and to are positions passed with the server being moved.
	 */
	void changePosition(Server s, int from, int to);

	/**
	 * Delete the remote password (NOT NULL)
	 */
	Result deleteRemotePassword(int serverId);


	/**
	 * Retrieve the server associated to a given name.
	 * @param fname Local name.
	 * @return a server's object, null if nothing associated with a user...
	 */
	Server getLocalServerByFrindlyName(String fname);

	
	/**
	 * Needs a current connection; otherwise NotConnectedException is thrown.
	 */
	EphemerideInfoData getEphemeridInfoData() throws NotConnectedException;

}
