/*
 * Holds a tag entry with an image, listact string, ID and title.
 */
package com.cydanix.model;

import java.io.Serializable;

public class HomeTagModel implements Serializable {
    public String img;
    public String listact;
    public String ID;
    public String Title;
}
