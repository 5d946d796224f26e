/*
 * Holds an album entry with an ID, title, image and listact string.
 */
package com.cydanix.model;

import java.io.Serializable;

public class HomeAlbumModel implements Serializable {
    public String ID;
    public String Title;
    public String img;
    public String listact;
}
