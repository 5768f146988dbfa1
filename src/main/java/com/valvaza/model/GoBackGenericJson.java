/*
 * Base class for the app's JSON models, built on the Google HTTP client's GenericJson map and
 * using Gson for text conversion. Static helpers build an instance from parallel key and value
 * arrays, parse one or many JSON strings into a subclass, turn a list into strings, and copy
 * entries into a new instance of another subclass. copyFrom is the shallow, key-by-key copy that
 * both cloning paths rely on.
 */
package com.valvaza.model;

import com.google.api.client.json.GenericJson;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all generic Json objects.
 */
public class GoBackGenericJson extends GenericJson {
  public static GoBackGenericJson newGenericObject(String[] keys, Object[] values) {
    //There should be a 1:1 correlation between keys and values
    if (values.length != keys.length) {
      // The check runs before any put, so mismatched arrays, such as two keys with one value,
      // throw without building a partial object.
      throw new IllegalArgumentException("Arrays must be the same length.");
    }

    //Create a generic JsonObject
    GoBackGenericJson genericObject = new GoBackGenericJson();
    for (int i=0; i< keys.length; i++) {
      genericObject.put(keys[i],values[i]);
    }

    return genericObject;
  }

  public static <T extends GoBackGenericJson> T parseJson(final String json, final Class<T> clazz) {
    Gson gson = new GsonBuilder().create();
    return gson.fromJson(json, clazz);
  }

  public static <T extends GoBackGenericJson> T clone(final GenericJson genericJson, final Class<T> clazz) {
    T clone = null;
    try {
      clone = clazz.newInstance();
      // Exceptions are only printed, so a class that cannot be instantiated through its
      // no-argument constructor yields null.
      clone.copyFrom(genericJson);
    } catch (InstantiationException | IllegalAccessException ex) {
      ex.printStackTrace();
    }
    return clone;
  }

  public static ArrayList<String> toJson(List<? extends GoBackGenericJson> genericJsons) {
    ArrayList<String> jsons;
    // A null list gives null rather than an empty list; each element is serialized with its own
    // toJson.
    if (genericJsons == null) {
      jsons = null;
    } else {
      jsons = new ArrayList<String>(genericJsons.size());
      for (GoBackGenericJson genericJson : genericJsons) {
        jsons.add(genericJson.toJson());
      }
    }
    return jsons;
  }

  public static <T extends GoBackGenericJson> ArrayList<T> parseJson(final List<String> jsons, final Class<T> clazz) {
    ArrayList<T> genericJsons;
    // A null list or a null class gives null; the strings are otherwise parsed one by one, keeping
    // their order.
    if (jsons == null || clazz == null) {
      genericJsons = null;
    } else {
      genericJsons = new ArrayList<>(jsons.size());
      for (String json : jsons) {
        genericJsons.add(GoBackGenericJson.parseJson(json, clazz));
      }
    }
    return genericJsons;
  }

  /**
   * Do shallow copy.
   * @param obj Source object.
   */
  public void copyFrom(final GenericJson obj) {
    // Shallow: values are shared with the source rather than copied, so a change to a nested
    // object is seen through both; a null source leaves this object unchanged.
    if (obj != null) {
      for (String key : obj.keySet()) {
        put(key, obj.get(key));
      }
    }
  }

  /**
   * Clone the object and morph into a particular class's instance.
   *
   * @param <T> Should be in the class heirarchy of GoBackGenericJson
   */
  public <T extends GoBackGenericJson> T cloneAs(final Class<T> clazz) {
    T clone = null;
    try {
      // Requires clazz to have an accessible no-argument constructor; this object's entries are
      // then copied in by copyFrom.
      clone = clazz.newInstance();
    } catch (InstantiationException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
    clone.copyFrom(this);
    return clone;
  }

  public String toJson() {
    Gson gson = new Gson();
    return gson.toJson(this);
  }
}
