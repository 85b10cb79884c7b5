package com.evrebex.dataobjects;

/**
  Marker for objects that can be used as keys for editor files.
*/
public interface EditorFileKey
{
}
