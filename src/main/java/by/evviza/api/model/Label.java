/*
 * Identity and state of one scanned label inside a label reply, with a JSON-style toString built
 * by the commons-lang ToStringBuilder.
 */
package by.evviza.api.model;

import android.support.annotation.Keep;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Keep
public class Label
{
    public String  uuid;
    public String snomer;
    public Boolean is_my;
    public Boolean is_shipped;
    public Boolean is_aggregate;
    /**
     * agg_count and the flags are boxed types, so they stay null when the reply leaves them out.
     */
    public Integer agg_count;
    public LabelType type;
    public LabelStatus status;
    
    public Label()
    {
    }
    
    @Override
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
        .append("uuid", uuid)
        .append("snomer", snomer)
        .append("is_my", is_my)
        .append("is_shipped", is_shipped)
        .append("is_aggregate", is_aggregate)
        .append("agg_count", agg_count)
        .append("type", type)
        .append("status", status)
        .toString();
    }
}
