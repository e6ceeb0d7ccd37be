/*
 * Collects object properties requested from the viewer. populateProperties sends the request
 * through JsCmd and marks the status WORKING. put then fills the map in arrival order, with a
 * repeated key overwriting its earlier value. Finally, populateFinished hands the map and the
 * final status to listeners.
 */
package com.evrinex.lmv.bridge.control;

import com.evrinex.lmv.bridge.model.JsCmd;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PropertiesController extends Observer<PropertiesController.PropertiesListener> {
    public LinkedHashMap<String,String> mProperties;
    public RetriveStatus retriveStatus = RetriveStatus.NOT_REQUESTED;

    public PropertiesController(){
        mProperties = new LinkedHashMap<String, String>();
    }

    public enum RetriveStatus {
        NOT_REQUESTED,
        WORKING,
        SUCCESS,
        FAILED,
        EMPTY
    }

    public interface PropertiesListener {
        void onPropertiesReady(LinkedHashMap<String,String> properties, RetriveStatus status);
    }

    public HashMap<String,String> getProperties(){
        return mProperties;
    }

    /**
     * Listeners receive the live map, which is cleared as soon as they return. Any listener that
     * keeps the properties must copy them first.
     */
    public void populateFinished(RetriveStatus status){
        retriveStatus = status;
        for (PropertiesListener observer : getObservers()) {
            observer.onPropertiesReady(mProperties, retriveStatus);
        }
        mProperties.clear();
    }

    public void populateProperties(){
        JsCmd.send(JsCmd.commands().infrastructure.properties.getAll);
        retriveStatus = RetriveStatus.WORKING;
    }

    public void put(String k, String v){
        mProperties.put(k,v);
    }

}
