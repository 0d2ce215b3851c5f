package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * Answer that carries one page of the signed-in user's favourite messages.
 */
public class FavoriteDataModel extends BaseModel {

    public FavoriteData data;

    public static class FavoriteData {
        /**
         * Holds one page only; further favourites need another request.
         */
        public List<FavoriteModel> favorites;
    }
}
