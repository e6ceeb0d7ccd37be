/*
 * Holds thumbnail size and download data parsed from JSON. The "url" property holds an object that
 * is turned into DownloadFileData, and that object's url string is copied to the url field for
 * direct use.
 */
package com.evrinex.sdk.model.entities;

import com.evrinex.sdk.model.responses.DownloadFileData;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.JsonNode;

import app.download.AppUtils;

import java.io.Serializable;

public class ThumbnailWithRefreshData implements Serializable {

	public static final long serialVersionUID = 1677206876677786293L;

	@JsonIgnore
    public DownloadFileData urlData;
	
    @JsonProperty( "height" )
    public int height;

    @JsonProperty( "width" )
    public int width;

    @JsonIgnore
    public String url;

    @JsonSetter( "url" )
    public void setUrl( JsonNode urlNode ){
        
    	if (urlNode != null ) {
			setThumbnailData(urlNode.toString());
		}
    }
    
    /**
     * Any parse failure is caught and printed, leaving urlData and url as they were; url is copied
     * only when parsing returns a non-null object.
     */
    private void setThumbnailData(String jsonStr) {

		try {
			urlData = AppUtils.readValue( jsonStr, DownloadFileData.class );
			
			if (this.urlData != null) {
				this.url = this.urlData.url;
			}
			

		} catch( Exception e ){
			e.printStackTrace();
		}
    }

}
