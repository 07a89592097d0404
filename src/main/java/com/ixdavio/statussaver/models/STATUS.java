package com.ixdavio.statussaver.models;

import java.io.Serializable;

/**
 * One status. id is the MediaStore _ID, or -1 when the file has no MediaStore row; image is a URI
 * string that Fresco loads; ratio is height / width.
 */
public class STATUS implements Serializable {
    private int id = -1;
    private String path;
    private String name;
    private String image;
    private Type type;
    private FragmentType fragmentType;
    private float ratio = 1f;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public FragmentType getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(FragmentType fragmentType) {
        this.fragmentType = fragmentType;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
