/*
 * A ZallaVio pack that also carries a package id and a string-to-string map of condition
 * descriptions. Both stay null unless they are set. toString writes its own two fields first and
 * then appends the ZallaVio description after a space.
 */
package com.brirelin.template.zallavio.storage;

import java.util.Map;

public class PFDZallaVio extends ZallaVio {
    private String packageId;
    private Map<String, String> conditionDesc;

    public Map<String, String> getConditionDesc() {
        return conditionDesc;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setConditionDesc(Map<String, String> conditionDesc) {
        this.conditionDesc = conditionDesc;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @Override
    public String toString() {
        return "PFDZallaVio{" +
                "packageId='" + packageId + '\'' +
                ", conditionDesc=" + conditionDesc +
                '}' + " " + super.toString();
    }
}
