/*
 * Wraps a list of Img and, at construction, builds a parallel list of their ImageGalerie objects
 * in the same order. It can also be tagged with a type name and position. A null input leaves
 * images empty while getImgList still returns null. images is filled only in the constructors, so
 * later changes to the passed list do not reach getImages.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BusinessImages implements Serializable {
    final List<Img> imgList;
    final List<ImageGalerie> images = new ArrayList<>();
    String imagesTypeName;
    int imageTypePosition;

    /**
     * Leaves imagesTypeName null and imageTypePosition 0.
     */
    public BusinessImages(List<Img> imgList) {
        this.imgList = imgList;

        if (imgList != null) {
            for (Img img : imgList) {
                images.add(img.getImage());
            }
        }
    }

    public BusinessImages(List<Img> imgList ,String imagesTypeName, int imageTypePosition) {
        this.imgList = imgList;
        this.imageTypePosition=imageTypePosition;

        if (imgList != null) {
            for (Img img : imgList) {
                images.add(img.getImage());
            }
        }
        this.imagesTypeName = imagesTypeName;
    }


    public List<ImageGalerie> getImages() {
        return images;
    }

    public String getImagesTypeName() {
        return imagesTypeName;
    }
    public int getImagesTypePosition(){return imageTypePosition;}

    public List<Img> getImgList() {
        return imgList;
    }
}
