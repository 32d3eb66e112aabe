/*
 * Serializable model of a business listing: identity, address and map location, images, several
 * classification lists, brand, offer and delivery contract data. Beyond plain accessors, derived
 * getters turn this data into display text: location and subcategory labels, comma-joined label
 * lists, and a tag line that stops growing once past 60 characters. Most derived getters catch any
 * exception and fall back to an empty string or null, so missing nested objects or empty lists
 * give blank text instead of a crash. getDeliveryOfferId also writes to the object.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import com.dradevia.acidlabs.dradevia.Model.SimpleOfferBusiness;
import com.welnovio.solution.features.livraison.entities.DeliveryContract;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Business implements Serializable {

    /**
     * Numeric id, separate from the string _id exposed through getObjectId and setObjectId.
     */
    private int id;
    private String name;
    private String address;
    /**
     * Non-zero marks the business as an ad; see isAd.
     */
    private int adId;
    private Place place;
    private ImageGalerie profileImage;
    private List<Img> interiorImages;
    private List<Img> exteriorImages;
    private List<Img> dishImages;
    private List<Img> usersImages;
    private MapLocation mapLocation;
    private String tel;
    private double average;
    private float averagePrice;
    private List<Classification> specialities;
    private List<Classification> classifications;
    private List<Classification> specialCooks;
    private List<Classification> specialQualifications;
    private boolean isMarket;
    private List<Classification> tags;
    private Brand brand;
    private List<String> collections;
    private Double distance;
    private List<ValidInfo> bests;
    private List<UserRecommandation> recommendations;
    private String _id;
    private SimpleOfferBusiness simpleOffer;
    private String deliveryOfferId;
    private List<BusinessInformation> importantInfo;
    private List<BusinessInformation> infosBusinesses;
    private List<BusinessInformation> additianalInfo;
    private List<BusinessInformation> recommendedFor;
    private List<BusinessInformation> principalInfo;
    private List<BusinessInformation> goodFor;
    private DeliveryContract deliveryContract;
    private CrossInfo crossInfo;

    private int isPartnerOpen;

    private String description;

    public void setDeliveryContract(DeliveryContract deliveryContract) {
        this.deliveryContract = deliveryContract;
    }

    public DeliveryContract getDeliveryContract() {
        return deliveryContract;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int _id) {
        this.id = _id;
    }

    /**
     * A null mapLocation throws inside the try and comes back as an empty string. A mapLocation
     * without coordinates gives "0.0" instead, since MapLocation itself falls back to 0.0.
     */
    public String getLatitude() {
        try {
            return String.valueOf(mapLocation.getLatitude());
        } catch (Exception e) {
            return "";
        }
    }

    public String getLongitude() {
        try {
            return String.valueOf(mapLocation.getLongitude());

        } catch (Exception e) {
            return "";
        }
    }

    public MapLocation getMapLocation() {
        return this.mapLocation;
    }

    public void setMapLocation(MapLocation mapLocation) {
        this.mapLocation = mapLocation;
    }

    /**
     * Unlike the getters this is not guarded: mapLocation must already be set, or a
     * NullPointerException escapes.
     */
    public void setLongitude(double longitude) {
        this.mapLocation.setLongitude(longitude);
    }

    public void setLatitude(double latitude) {
        this.mapLocation.setLatitude(latitude);
    }

    public String getName() {
        return name;
    }

    /**
     * Keeps maxlenght - 3 characters and adds one ellipsis character. For example, a 15-character
     * name with maxlenght 10 keeps 7 characters plus the ellipsis, giving 8 characters. When
     * truncation happens maxlenght must be at least 3, or substring throws; null or short names
     * come back unchanged.
     */
    public String getName(int maxlenght) {
        if (name != null && name.length() > maxlenght) {
            return name.substring(0, maxlenght - 3).concat("\u2026");
        } else {
            return name;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return tel;
    }

    public void setTelephone(String telephone) {
        this.tel = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getAverage() {
        return average;
    }

    public void setAverage(double average) {
        this.average = average;
    }

    public String getImageXm() {
        if (profileImage == null) {
            return null;
        }
        return profileImage.getImageXM();
    }

    public String getImageXs() {
        if (profileImage == null) {
            return null;
        }
        return profileImage.getImageXS();
    }

    public ImageGalerie getImage() {
        return profileImage;
    }

    public void setImage(ImageGalerie profileImage) {
        this.profileImage = profileImage;
    }

    public Place getPlace() {
        return place;
    }

    public String getLocationName() {
        try {
            return place.getRegionLabel();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isAd() {
        return adId != 0;
    }

    /**
     * Looks only at the first classification. For id 879 or 877 it returns the first speciality's
     * label instead; otherwise it returns the classification's own label. A null or empty
     * classifications list throws inside the try and ends as an empty string, as does a missing
     * speciality.
     */
    public String getSubcategoryLabel() {
        try {
            if (classifications.get(0).getId() == 879 || classifications.get(0).getId() == 877) {
                if (specialities != null && !specialities.isEmpty()) {
                    return specialities.get(0).getLabel();
                }
            } else {
                if (classifications.get(0).getLabel() != null)
                    return classifications.get(0).getLabel();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public String getBusinessDescription() {
        try {
            // Both helpers normally return an empty string rather than null, so this first branch
            // usually runs. For example, region Centre and label Pizza give "Centre • Pizza".
            if (getLocationName() != null && getSubcategoryLabel() != null) {
                return getLocationName().concat(" \u2022 ").concat(getSubcategoryLabel());
            } else if (getLocationName() != null) {
                return getLocationName();
            } else if (getSubcategoryLabel() != null) {
                return getSubcategoryLabel();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public String getBrandName() {
        try {
            return brand.getName();
        } catch (Exception e) {
            return "";
        }
    }

    public Brand getBrand() {
        return brand;
    }

    /**
     * Each label is inserted at the front, so the list comes out reversed: [A, B, C] builds "C, B,
     * A, " and the last two characters are cut, giving "C, B, A". A null or empty list returns
     * null, which getBusinessTags uses to skip the group.
     */
    public String getSpecialQualifications() {
        StringBuilder label = null;
        try {
            if (specialQualifications != null && !specialQualifications.isEmpty()) {
                label = new StringBuilder();
                for (Classification classification : specialQualifications) {
                    //for push the last label
                    label.insert(0, classification.getLabel() + ", ");
                }
                label = new StringBuilder(label.substring(0, label.length() - 2));
            }
        } catch (Exception e) {
        }
        return label == null ? null : label.toString();
    }

    /**
     * Same reverse-order joining as getSpecialQualifications, applied to specialCooks.
     */
    public String getSpecialCooks() {
        StringBuilder label = null;
        try {

            if (specialCooks != null && !specialCooks.isEmpty()) {
                label = new StringBuilder();
                for (Classification classification : specialCooks) {
                    //for push the last label
                    label.insert(0, classification.getLabel() + ", ");
                }
                label = new StringBuilder(label.substring(0, label.length() - 2));
            }

        } catch (Exception e) {
        }
        return label == null ? null : label.toString();
    }

    public List<String> getCollection() {
        return collections;
    }

    public float getAveragePrice() {
        return averagePrice;
    }

    public List<UserRecommandation> getRecommendations() {
        return recommendations;
    }

    public String getObjectId() {
        return _id;
    }

    public void setObjectId(String objectId) {
        this._id = objectId;
    }

    /**
     * Pools interior and exterior images only, not dish or user images, and picks one uniformly.
     * With no images, nextInt(0) throws IllegalArgumentException, which the outer catch turns into
     * null.
     */
    public Img getRandomImage() {
        List<Img> images = new ArrayList<>();
        //get all the images and return random
        try {

            try {
                if (interiorImages != null) {
                    images.addAll(interiorImages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (exteriorImages != null) {
                    images.addAll(exteriorImages);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return images.get(new Random().nextInt(images.size()));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same reverse-order joining, applied to specialities; getBusinessTags uses it as the first
     * group.
     */
    private String getConcatSpecialities() {
        StringBuilder label = null;
        try {

            if (specialities != null && !specialities.isEmpty()) {
                label = new StringBuilder();
                for (Classification classification : specialities) {
                    //for push the last label
                    label.insert(0, classification.getLabel() + ", ");
                }
                label = new StringBuilder(label.substring(0, label.length() - 2));
            }
        } catch (Exception e) {
        }
        return label == null ? null : label.toString();
    }

    /**
     * Prepends each label, so [X, Y] builds "Y, X, " and is trimmed to "Y, X". A null or empty
     * bests list gives null.
     */
    private String getConcatBests() {
        String bestsConcat = null;
        try {
            if (bests != null && !bests.isEmpty()) {
                bestsConcat = "";
                for (ValidInfo valid : bests) {
                    //for push the last label
                    bestsConcat = valid.getLabel().concat(", ").concat(bestsConcat);
                }
                bestsConcat = bestsConcat.substring(0, bestsConcat.length() - 2);
            }
        } catch (Exception e) {
        }
        return bestsConcat;
    }

    /**
     * Adds groups in priority order (specialities, special cooks, bests, special qualifications),
     * joined by ", ". The 60-character limit is checked only before each next group, so the result
     * can exceed 60. For example, 50 characters of specialities plus 20 of cooks gives 72 and
     * returns before bests. Each helper runs twice, once for the null test and once for the value.
     */
    public String getBusinessTags() {
        String result = "";
        //priority for specialities
        if (getConcatSpecialities() != null) {
            result = result.concat(getConcatSpecialities());
        }
        //specialCooks
        if (result.length() > 60) {
            return result;
        } else {

            if (getSpecialCooks() != null) {
                if (result.length() > 0) {
                    result = result.concat(", ".concat(getSpecialCooks()));
                } else {
                    result = result.concat(getSpecialCooks());
                }
            }
        }


        //Bests
        if (result.length() > 60) {
            return result;
        } else {
            if (getConcatBests() != null) {
                if (result.length() > 0) {
                    result = result.concat(", ".concat(getConcatBests()));
                } else {
                    result = result.concat(getConcatBests());
                }
            }
        }


        if (result.length() > 60) {
            return result;
        } else {
            if (getSpecialQualifications() != null) {
                if (result.length() > 0) {
                    result = result.concat(", ".concat(getSpecialQualifications()));
                } else {
                    result = result.concat(getSpecialQualifications());
                }
            }
        }

        return result;
    }


    /**
     * When simpleOffer exists its id overwrites the stored field, so a value from
     * setDeliveryOfferId survives only while simpleOffer is null.
     */
    public String getDeliveryOfferId() {
        try {
            if (simpleOffer != null) {
                deliveryOfferId = simpleOffer.getId();
            }
            return deliveryOfferId;
        } catch (Exception e) {
            return "";
        }
    }

    public void setDeliveryOfferId(String deliveryOfferId) {
        this.deliveryOfferId = deliveryOfferId;
    }

    public SimpleOfferBusiness getSimpleOffer() {
        return simpleOffer;
    }

    public void setSimpleOffer(SimpleOfferBusiness simpleOffer) {
        this.simpleOffer = simpleOffer;
    }

    public int getIsPartnerOpen() {
        return isPartnerOpen;
    }

    public boolean isMarket() {
        return isMarket;
    }

    public void setMarket(boolean market) {
        isMarket = market;
    }

    public CrossInfo getCrossInfo() {
        return crossInfo;
    }

    public void setCrossInfo(CrossInfo crossInfo) {
        this.crossInfo = crossInfo;
    }

    /**
     * Boxed, so it can be null when unset; unboxing it straight into a double would throw.
     */
    public Double getDistance() {
        return distance;
    }

    public void setIsPartnerOpen(int partnerStatus) {
        this.isPartnerOpen = partnerStatus;
    }
}
