/*
 * Read-only serializable start and end date, kept as unparsed strings with no setters.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class DatePeriod implements Serializable {

    private String startDate;
    private String endDate;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }


}
