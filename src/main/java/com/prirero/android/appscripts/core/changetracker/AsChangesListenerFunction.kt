package com.prirero.android.appscripts.core.changetracker

import com.prirero.android.appscripts.core.AsFunction
import com.prirero.android.appscripts.core.AsListenerFunction
import java.util.concurrent.ExecutorService

/** A listener told about the changes of what is called name, on the script's event loop. */
class AsChangesListenerFunction(asFunction: AsFunction, val name: String, eventLoop: ExecutorService) :
        AsListenerFunction(asFunction, eventLoop)
