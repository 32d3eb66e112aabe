/*
 * Serializable set of URLs for one image at original, XS, XM and XL sizes, plus a numeric id. Each
 * constructor fills a different subset, and the getters return fields as stored.
 */
package com.dradevia.acidlabs.dradevia.Model.livraison;

import java.io.Serializable;

public class ImageGalerie implements Serializable
{
	private String urlxS;
	private String urlxM;
  	public String urlxL;
	public String url;
	public int id;

	public ImageGalerie(){

	}

	/**
	 * One URL is copied into all four sizes, so every getter returns it.
	 */
	public ImageGalerie(String urlxS) {
		this.urlxS = urlxS;
		this.urlxM = urlxS;
		this.url=urlxS;
		this.urlxL = urlxS;
	}

	public ImageGalerie(int id) {
		this.id = id;
	}

	/**
	 * Only original and XL are set; XS and XM stay null.
	 */
	public ImageGalerie(int id,String url) {
		this.id = id;
		this.url=url;
		this.urlxL=url;
	}

	public ImageGalerie(String url, String urlxS, String urlxM, String urlxL) {
		this.url = url;
		this.urlxS = urlxS;
		this.urlxM = urlxM;
		this.urlxL = urlxL;
	}

	@Override
	public String toString() {
		// Prints the XL URL under the label uri.
		return "ImageGalerie{" + "id=" + id + ", uri='" + urlxL + '\'' + '}';
	}



	public String getImageOriginal() {
		return url;
	}

	public String getImageXL() {
		return urlxL;
	}

	public String getImageXS() {
		return urlxS;
	}

	public String getImageXM() {
		return urlxM;
	}
}
