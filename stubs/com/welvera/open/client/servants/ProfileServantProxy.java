// Stand-in for the home server client library's profile servant proxy (user profiles, their extensions, favorites).
package com.welvera.open.client.servants;

import Welvera.Open.Common.CommunicationLayer.ContractsV2.Favorite;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetProfileItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.GetProfileItemsRequest;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.Profile;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileExtension;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItem;
import Welvera.Open.Common.CommunicationLayer.ContractsV2.ProfileItemOperation;
import com.welvera.open.client.ClientSession;
import com.welvera.open.client.enumerations.ObjectType;
import com.welvera.open.client.exceptions.CommunicationActionException;
import com.welvera.open.client.exceptions.CommunicationException;
import com.welvera.open.client.exceptions.GetProfileItemsException;
import com.welvera.open.client.serializer.SerializationException;
import com.welvera.open.client.standin.HouseServer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProfileServantProxy {

    private final ClientSession session;
    private final HouseServer server;
    private final List<IProfileServantEventListener> listeners = new CopyOnWriteArrayList<IProfileServantEventListener>();

    public ProfileServantProxy(ClientSession session, HouseServer server) {
        this.session = session;
        this.server = server;
    }

    public void addEventListener(IProfileServantEventListener listener) {
        listeners.add(listener);
    }

    public Profile[] getAllProfiles() throws CommunicationException, GetProfileItemsException, SerializationException {
        session.checkOpen();
        return server.getProfiles();
    }

    public ProfileItem[] getProfileItems(GetProfileItemsRequest request) throws CommunicationException, GetProfileItemsException, SerializationException {
        session.checkOpen();
        if (request == null || request.Items == null) {
            throw new GetProfileItemsException("No request");
        }
        List<ProfileItem> result = new ArrayList<ProfileItem>();
        for (GetProfileItem item : request.Items) {
            result.addAll(server.getProfileItems(item.Type, item.Criterias));
        }
        return result.toArray(new ProfileItem[result.size()]);
    }

    public ProfileExtension[] getProfileExtensionsByProfileId(int profileId) throws CommunicationException, GetProfileItemsException, SerializationException {
        session.checkOpen();
        return server.getProfileExtensions(profileId);
    }

    public Favorite getFavorite(int favoriteId) throws CommunicationException, GetProfileItemsException, SerializationException {
        session.checkOpen();
        Favorite favorite = server.getFavorite(favoriteId);
        if (favorite == null) {
            throw new GetProfileItemsException("Unknown favorite " + favoriteId);
        }
        return favorite;
    }

    public void updateProfile(Profile profile) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.updateProfile(profile)) {
            throw new CommunicationActionException("Unknown profile " + profile.Id);
        }
    }

    public void updateProfileExtension(ProfileExtension extension) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.updateProfileExtension(extension)) {
            throw new CommunicationActionException("Unknown profile extension " + extension.Id);
        }
    }

    public void addItemsToFavorite(Favorite favorite, HashMap<ObjectType, String[]> items) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.changeFavorite(favorite.Id, items, true)) {
            throw new CommunicationActionException("Unknown favorite " + favorite.Id);
        }
    }

    public void removeItemsFromFavorite(Favorite favorite, HashMap<ObjectType, String[]> items) throws CommunicationException, CommunicationActionException {
        session.checkOpen();
        if (!server.changeFavorite(favorite.Id, items, false)) {
            throw new CommunicationActionException("Unknown favorite " + favorite.Id);
        }
    }

    public void dispatch(HouseServer.Event event) {
        for (IProfileServantEventListener l : listeners) {
            if (event.kind == HouseServer.EventKind.PROFILE_ITEMS) {
                l.onProfileItemsChanged((ProfileItemOperation[]) event.data);
            }
        }
    }
}
