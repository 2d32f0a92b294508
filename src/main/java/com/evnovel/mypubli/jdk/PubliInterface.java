/*
 * Callbacks a host supplies: foreground state, upgrade and package notices, and actions.
 */
package com.evnovel.mypubli.jdk;

public interface PubliInterface
{
  boolean isInFront();
  void    needUpgrade();
  void    newPackage(String name);
  void onHandle(AppParams owner, String action, String data);
}
