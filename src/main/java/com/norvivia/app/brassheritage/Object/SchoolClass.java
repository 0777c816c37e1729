package com.norvivia.app.brassheritage.Object;

/**
 * A class of a school. getName and getChecked are also called by name through reflection by the
 * class picker dialog.
 */
public class SchoolClass {
    String id = "", name = "";
    private boolean checked = false;

    public SchoolClass() {
    }

    public SchoolClass(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * The text the class search matches, which is the class name.
     */
    public String getSubjectName() {
        return name;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
