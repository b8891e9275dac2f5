/*
 * Wraps the label id sent with the labels call in DatamarkApi.
 */
package by.evviza.api.model;

import android.support.annotation.Keep;

@Keep
public class LabelUuid
{
    private String label;
    
    public LabelUuid(String label) {
        this.label = label;
    }
}
