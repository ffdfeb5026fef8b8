/*
 * Declares a profile screen that inherits all its behaviour from BaseProfileActivity, unchanged.
 */
package in.ludo.supreme;

public class ProfileActivity extends BaseProfileActivity {
 }
