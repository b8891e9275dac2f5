/*
 * Typed wrapper for the outcome of a lookup, which callers check with instanceof for LabelResult
 * or ErrorResult. The constructors are package-private, so only the datamark package creates these
 * objects.
 */
package by.evmetia.tsd.datamark;

import by.evviza.api.model.ErrorResponse;
import by.evviza.api.model.LabelResponse;

public abstract class DatamarkApiResult
{
    public static class LabelResult extends DatamarkApiResult
    {
        public LabelResponse labelResponse;
        
        LabelResult(LabelResponse labelResponse)
        {
            this.labelResponse = labelResponse;
        }
    }
    
    public static class ErrorResult extends DatamarkApiResult
    {
        public ErrorResponse error;
        
        ErrorResult(ErrorResponse error)
        {
            this.error = error;
        }
    }
}
