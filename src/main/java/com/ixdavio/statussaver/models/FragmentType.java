package com.ixdavio.statussaver.models;

/**
 * The tab a status was listed in.
 */
public enum FragmentType {
    IMAGE, VIDEO, DOWNLOAD, GALLERY
}
