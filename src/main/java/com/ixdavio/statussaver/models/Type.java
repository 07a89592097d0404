/*
 * Marks whether a status file is a picture or a video.
 */
package com.ixdavio.statussaver.models;

public enum Type {
    IMAGE, VIDEO
}
