/*
 * Body of a successful labels call, holding the product, the user, the label and its status
 * history, which Datamark wraps in a LabelResult.
 */
package by.evviza.api.model;

import android.os.Build;
import android.support.annotation.Keep;

import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@Keep
public class LabelResponse
{
    public Item item;
    public User user;
    public Label label;
    public List<Story> story;
    
    public LabelResponse()
    {
        item = null;
    }
    
    /**
     * Returns a story entry whose status code matches the argument, or null when the history is
     * missing or has no match.
     */
    public Story getStoryByStatus(int code) {
        if (story == null)
            return null;
        
        // Streams need API level 24, so older devices use the loop instead, which returns the
        // first match in list order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return story.stream().filter(s -> code == s.status.code).findAny().orElse(null);
        
        Story result = null;
        for (Story s: story) {
            if (code == s.status.code) {
                result = s;
                break;
            }
        }
        
        return result;
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
                .append("label", label  == null ? null: label.toString())
                .append("item", item  == null ? null: item.toString())
                .append("user", user  == null ? null: user.toString())
                .append("story", story == null ? null :story.toString())
                .toString();
    }
}
