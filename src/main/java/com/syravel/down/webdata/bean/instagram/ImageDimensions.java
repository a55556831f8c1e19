/*
 * String height and width, filled from a JSON "dimensions" object.
 */
package com.syravel.down.webdata.bean.instagram;

import java.io.Serializable;

public class ImageDimensions implements Serializable {
    public String height ;
    public String width ;
}
