/*
 * Three promotion condition constants, in ordinal order All, Cash, BandCard.
 */
package com.dradevia.acidlabs.dradevia.Model.organization;

public enum OrganizationPromotionCondition {
    All,
    Cash,
    BandCard;}
