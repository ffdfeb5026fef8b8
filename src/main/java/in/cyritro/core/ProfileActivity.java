package in.cyritro.core;

/**
 * Adds nothing; all behaviour comes from BaseProfileActivity.
 */
public class ProfileActivity extends BaseProfileActivity {
 }
