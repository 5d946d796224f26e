/*
 * Pairs a list of HomeTagModel categories with a list of HomeAlbumModel albums.
 */
package com.cydanix.model;

import java.io.Serializable;
import java.util.List;

public class HomeMidModel implements Serializable {

    public List<HomeTagModel> category;
    public List<HomeAlbumModel> album;

}
