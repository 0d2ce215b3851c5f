/*
 * Request body holding the username, password and organization for the sign-in call.
 */
package studio.calvotro.spikasdk.models;

public class PostSingIn {
    public String username;
    public String password;
    public String organization;
}
