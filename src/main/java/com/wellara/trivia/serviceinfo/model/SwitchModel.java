/*
 * Describes one named switch from the "switch" JSON array, with its "default" and current "switch"
 * values as ints. Equality and hashing cover all three fields. The hash folds name, default_ and
 * switch_ together with the multiplier 31.
 */
package com.wellara.trivia.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class SwitchModel implements ProguardKeep {
    @SerializedName("name")
    public String name = "";

    @SerializedName("default")
    public int default_ = 0;

    /**
     * 开关状态
     */
    @SerializedName("switch")
    public int switch_ = 0;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SwitchModel that = (SwitchModel) o;

        if (default_ != that.default_) return false;
        if (switch_ != that.switch_) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + default_;
        result = 31 * result + switch_;
        return result;
    }

    @Override
    public String toString() {
        return "SwitchModel{" +
                "name='" + name + '\'' +
                ", default_=" + default_ +
                ", switch_=" + switch_ +
                '}';
    }
}
