/*
 * Serializable holder for a list of source names and a units string, exposed through plain getters
 * and setters. Both fields start null.
 */
package com.info.weather.forecast.model.weather;

import java.io.Serializable;
import java.util.ArrayList;

public class Flags implements Serializable{
 private ArrayList<String> sources;
 private String units;

 public ArrayList<String> getSources() {
 return sources;
 }

 public void setSources(ArrayList<String> sources) {
 this.sources = sources;
 }

 public String getUnits() {
 return units;
 }

 public void setUnits(String units) {
 this.units = units;
 }
}
