/*
 * Value holder for fields exchanged between client and server, marked with Gson's @Expose so they
 * are kept when Gson is set to serialize only exposed fields. The package, network and variables
 * setters pass their values through StringUtils.notEmpty rather than storing them directly, while
 * api, result and versio are stored as given.
 */
package com.evnovel.mypubli.jdk;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

/**
 Classe que serveix de contenidor de valors intercanviats entre el client i el servidor
 */
public class PubliTransport
{
  @Expose private String  api        = null;
  @Expose private String  newPackage = null;
  @Expose private String  publiNetwork = null;
  @Expose private String  result     = null;
  @Expose private String  variables  = null;
  /**
   * Defaults to 0 and is not reset by clear.
   */
  @Expose private int    versio      = 0;

  /**
   * Resets every string field to null but leaves versio unchanged, so one instance can be reused
   * between exchanges.
   */
  public void clear()
  {
    api        = null;
    result     = null;
    newPackage = null;
    publiNetwork = null;
    variables  = null;
  }
  
  /**
   * Nulls each element of the given array in place without touching this object's fields; a null
   * array is ignored.
   */
  public void clearArray(Object[] array)
  {
    if (array != null)
      for (int ni = 0; ni < array.length; ni++) 
        array[ni] = null;
  }
  
  public String getApi()
  {
    return api;
  }
  
  public String getPackage()
  {
    return newPackage;
  }
  
  public String getPubliNetwork()
  {
    return publiNetwork;
  }
  
  public String getResult()
  {
    return result;
  }
  
  public String getVariables()
  {
    return variables;
  }
  
  public int getVersio()
  {
    return versio;
  }
  
  public void setApi(String api)
  {
    this.api = api;
  }
  
  public void setPackage(String newPackage)
  {
    this.newPackage = StringUtils.notEmpty(newPackage);
  }
  
  public void setPubliNetwork(String publiNetwork)
  {
    this.publiNetwork = StringUtils.notEmpty(publiNetwork);
  }

  public void setResult(String result)
  {
    this.result = result;
  }
  
  public void setVariables(String variables)
  {
    this.variables = StringUtils.notEmpty(variables);
  }
  
  public void setVersio(int versio)
  {
    this.versio = versio;
  } 
}
