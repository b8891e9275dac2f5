/*
 * One entry in a label's status history, holding a raw date string and the status reached.
 */
package by.evviza.api.model;

import android.support.annotation.Keep;
import android.text.TextUtils;

import by.brivenor.extentions.DateExtentions;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Keep
public class Story
{
    public String date;
    
    public LabelStatus status;
    
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
        .append("date", displayDate())
        .append("status", status)
        .toString();
    }
    
    /**
     * Parses only the first 19 characters with the long date-time format and reformats them with
     * FORMAT_DD_MM_YYYY. A null, empty or shorter string gives an empty result.
     */
    public String displayDate() {
        if (TextUtils.isEmpty(date) || date.length() < 19)
            return "";
        
        return DateExtentions.toString(DateExtentions.parseDate(date.substring(0, 19), DateExtentions.FORMAT_YYYY_MM_DD_HH_MM_SS), DateExtentions.FORMAT_DD_MM_YYYY);
    }
}
