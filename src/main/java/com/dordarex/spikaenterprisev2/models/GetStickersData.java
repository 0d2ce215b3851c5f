package com.dordarex.spikaenterprisev2.models;

import java.util.List;

/**
 * The sticker packs offered by the server.
 */
public class GetStickersData extends BaseModel {

    public StickersData data;

    public static class StickersData {
        public List<StickerCategory> stickers;
    }

    /**
     * One pack: its name, the picture shown on its tab, and its stickers.
     */
    public static class StickerCategory {
        public String name;
        public String mainPic;
        /**
         * The stickers of this pack; mainPic only labels its tab.
         */
        public List<Sticker> list;
    }
}
