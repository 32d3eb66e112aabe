/*
 * Read-only serializable brand with a name, a string _id and an image. It has no setters, so
 * fields stay null unless filled by serialization or reflection.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class Brand implements Serializable {
    private String name;
    private String _id;
    private ImageGalerie image;


    public String getName() {
        return name;
    }

    public ImageGalerie getImage() {
        return image;
    }


    public String get_id() {
        return _id;
    }
}
