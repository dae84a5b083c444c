package app.event;

import com.hihonor.android.app.HiEventEx;
import com.hihonor.android.app.HiViewEx;

/**
 * A diagnostics event that can be handed to HiViewEx.report: each subclass builds its HiEventEx
 * from the values it holds at the moment of the call.
 */
public abstract class EventBase implements HiViewEx.Reportable {
    @Override
    public abstract HiEventEx toHiEvent();
}
