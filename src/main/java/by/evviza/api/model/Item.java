/*
 * Product data carried in a label reply, filled by Gson from JSON whose keys match the field
 * names. @Keep stops the shrinker from removing or renaming these fields. Parameters come in two
 * lists, params and mark_params, and each list is searched by numeric code.
 */
package by.evviza.api.model;

import android.support.annotation.Keep;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Keep
public class Item
{
    public String gtin;
    public String name;
    public String image;
    public String articul;
    public String code;
    public String description;
    public Boolean gtin_check;
    public Group group;
    public Boolean is_my;
    public String unp;
    public String tnved;
    public String brand;
    public Country country;
    public Boolean is_import;
    public List<Param> params;
    public List<Param> mark_params;
    
    public Item()
    {
    }
    
    /**
     * Returns a mark parameter whose code equals the argument, or null when none matches. If codes
     * repeat, findAny makes no promise about which one is chosen.
     */
    public Param getMarkParamByCode(int code)
    {
        return mark_params.stream().filter(p -> code == p.code).findAny().orElse(null);
    }
    
    public Param getParamByCode(int code)
    {
        return params.stream().filter(p -> code == p.code).findAny().orElse(null);
    }
    
    @Override
    public String toString() {
        // The keys param and mark_param differ from the field names params and mark_params.
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
        .append("gtin", gtin)
        .append("name", name)
        .append("image", image)
        .append("articul", articul)
        .append("code", code)
        .append("description", description)
        .append("gtin_check", gtin_check)
        .append("group", group)
        .append("is_my", is_my)
        .append("unp", unp)
        .append("tnved", tnved)
        .append("brand", brand)
        .append("country", country)
        .append("is_import", is_import)
        .append("param", params)
        .append("mark_param", mark_params)
        .toString();
    }
}
