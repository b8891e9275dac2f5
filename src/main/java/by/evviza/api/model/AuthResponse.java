/*
 * Login reply read by Gson; DatamarkApi passes its token to labels.
 */
package by.evviza.api.model;

import android.support.annotation.Keep;

@Keep
public class AuthResponse
{
    public String token;
    
    public AuthResponse()
    {
    }
    
}
