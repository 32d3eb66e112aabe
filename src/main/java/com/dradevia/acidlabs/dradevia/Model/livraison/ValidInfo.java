/*
 * Serializable selectable item that carries a label, icons, an image and service data, plus a
 * nested list of child items of the same type. Each constructor fills a different subset of fields
 * and leaves the rest at Java defaults. Setters then change selection, validity, order and search
 * tag in place. copy() and adaptToChip() build new objects from part of this state.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;
import java.util.List;

public class ValidInfo implements Serializable {
    /**
     * Two identities coexist: the int id, used by the int constructors and by adaptToChip, and the
     * String _id, used by the image and service constructors and by copy.
     */
    private int id;
    private String _id;
    private int type;
    private String label;
    private int serviceType ;
    private boolean isSelected;
    private String icon;
    private String iconDisabled;
    private boolean valid;
    private int serviceSearchTag;
    private ImageGalerie image;
    private int iconResource;
    private List<ValidInfo> serviceTags;
    private int serviceOrder;

    public ValidInfo(String _id, String label,  ImageGalerie image,String icon ,int serviceType,List<ValidInfo> serviceTags) {
        this._id = _id;
        this.image = image;
        this.label = label;
        this.serviceType = serviceType;
        this.icon = icon;
        this.serviceTags = serviceTags;
    }
    public ValidInfo(String _id, String label,  ImageGalerie image,String icon,List<ValidInfo> serviceTags) {
        this._id = _id;
        this.image = image;
        this.label = label;
        this.icon = icon;
        this.serviceTags = serviceTags;
    }
    /**
     * icon is not a parameter of this constructor, so the field keeps its null default, and
     * serviceType stays 0.
     */
    public ValidInfo(String _id, String label,  ImageGalerie image,List<ValidInfo> serviceTags) {
        this._id = _id;
        this.image = image;
        this.label = label;
        this.icon = icon;
        this.serviceTags = serviceTags;
    }
    public List<ValidInfo> getServiceTags() {
        return serviceTags;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getServiceSearchTag() {
        return serviceSearchTag;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public ValidInfo() {   }

    public ValidInfo(int id) {
        this.id = id;
    }

    public ValidInfo(String label) {
        this.label = label;
    }

    public ValidInfo(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public ValidInfo(String _id, String label) {
        this._id = _id;
        this.label = label;
    }

    public ValidInfo(int id, String label, int iconResource) {
        this.id = id;
        this.label = label;
        this.iconResource = iconResource;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public int getIconResource() {
        return iconResource;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconDisabled() {
        return iconDisabled;
    }

    public void setIconDisabled(String iconDisabled) {
        this.iconDisabled = iconDisabled;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * No constructor or setter in this class assigns type, so on objects built here it reads 0.
     */
    public int getType() {
        return type;
    }

    /**
     * Goes through the six-argument constructor, so only _id, label, image, icon, serviceType and
     * the same serviceTags list reference carry over. id, selection, validity, search tag, icon
     * resource and order reset. For example, a selected item with id 5 copies as unselected with
     * id 0.
     */
    public ValidInfo copy(){
        return new ValidInfo(_id,label,image, icon,serviceType,serviceTags);
    }

    /**
     * Uses the int id, not _id, so an item built from the String constructors yields a chip whose
     * id is 0.
     */
    public ValidInfoChip adaptToChip(){
        return new ValidInfoChip(id,label);
    }

    public void setServiceSearchTag(int serviceSearchTag) {
        this.serviceSearchTag = serviceSearchTag;
    }

    public void setServiceTags(List<ValidInfo> serviceTags) {
        this.serviceTags = serviceTags;
    }

    public int getServiceOrder() {
        return serviceOrder;
    }

    public void setServiceOrder(int serviceOrder) {
        this.serviceOrder = serviceOrder;
    }
}
