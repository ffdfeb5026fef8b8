package unnamed;

import java.util.ArrayList;

/** The MTT_REGISTRATION_COUNT push (what 2799): the registration counts of MTTs. */
public final class MttRegistrationSync {
    public boolean flag;
    public ArrayList<MttRegistrationCount> data;

    public ArrayList<MttRegistrationCount> getData() {
        return data;
    }
}
