package unnamed;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The Gson type of a list of nudges (the "nudges" of the GET_NUDGES reply). The dashboard builds
 * it with itself as the outer instance, as the anonymous type token it stands for took one.
 */
public class NudgeListType extends TypeToken<ArrayList<Nudge>> {
    public NudgeListType(Object outer) {
    }
}
