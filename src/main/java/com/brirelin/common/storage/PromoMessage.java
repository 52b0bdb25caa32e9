/*
 * Describes one weighted promo entry: weight, optional package id, a map of texts, link, color and
 * an AdPartLoc placement. Fields can only be read, through getters. equals and hashCode both use
 * all six fields and treat two nulls as matching, so equal messages always hash alike.
 */
package com.brirelin.common.storage;

import com.brirelin.common.ads.storage.v2.AdPartLoc;

import java.util.Map;

public class PromoMessage {


	/**
	 * Compared first in equals and used as the starting hash value.
	 */
	private int weight;
	private String/*nullable*/ packageId;

	private Map<String, String> text;
	private String link;

	private String color;

	/**
	 * Matched through AdPartLoc's own equals and hashCode.
	 */
	private AdPartLoc loc;

	//getters

	public String getColor() {
		return color;
	}
	public String getLink() {
		return link;
	}
	public AdPartLoc getLoc() {
		return loc;
	}
	public String getPackageId() {
		return packageId;
	}
	public Map<String, String> getText() {
		return text;
	}
	public int getWeight() {
		return weight;
	}

	//other

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass test makes subclass instances unequal to a plain PromoMessage even with the
		// same fields.
		if (o == null || getClass() != o.getClass()) return false;

		PromoMessage that = (PromoMessage) o;

		if (weight != that.weight)
			return false;
		if (color != null ? !color.equals(that.color) : that.color != null) return false;
		if (link != null ? !link.equals(that.link) : that.link != null) return false;
		if (packageId != null ? !packageId.equals(that.packageId) : that.packageId != null)
			return false;
		if (text != null ? !text.equals(that.text) : that.text != null) return false;
		return loc != null ? loc.equals(that.loc) : that.loc == null;
	}

	@Override
	public int hashCode() {
		// With weight 2 and every other field null, the result is 2*31^5 = 57258302; larger values
		// wrap in int arithmetic.
		int result = weight;
		result = 31 * result + (packageId != null ? packageId.hashCode() : 0);
		result = 31 * result + (text != null ? text.hashCode() : 0);
		result = 31 * result + (link != null ? link.hashCode() : 0);
		result = 31 * result + (color != null ? color.hashCode() : 0);
		result = 31 * result + (loc != null ? loc.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Quotes are placed around loc's toString output as well as around the strings.
		return "PromoMessage{" +
				"weight=" + weight +
				", packageId='" + packageId + '\'' +
				", text=" + text +
				", link='" + link + '\'' +
				", color='" + color + '\'' +
				", loc='" + loc + '\'' +
				'}';
	}
}
