package com.pspdfkit.internal.annotations.actions

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import java.util.Collections
import java.util.HashMap

/**
 * Holds at most one action per trigger event; setting a second action for the same event replaces
 * the first.
 */
class AdditionalActions {
    private var actionsMap: HashMap<AnnotationTriggerEvent, Action> = HashMap(0)

    /**
     * Returns the action assigned to the specified trigger event, if any, or null if none is assigned.
     *
     * @param triggerEvent The [AnnotationTriggerEvent] to check actions for.
     */
    fun getAction(triggerEvent: AnnotationTriggerEvent): Action? {
        return actionsMap[triggerEvent]
    }

    /**
     * Returns a read-only view of all additional actions.
     */
    fun getAdditionalActionsMap(): Map<AnnotationTriggerEvent, Action> = Collections.unmodifiableMap(actionsMap)

    /**
     * Returns the number of additional actions.
     */
    fun size(): Int = actionsMap.size

    /**
     * Checks whether the additional action map is empty.
     *
     * @return True if the additional actions map returned by [getAdditionalActionsMap] is empty.
     */
    fun isEmpty(): Boolean = actionsMap.isEmpty()

    /**
     * Sets an action for the specified trigger event, replacing any existing action. If the action is null, the action
     * for that trigger event will be removed.
     *
     * @param triggerEvent The [AnnotationTriggerEvent] to associate the action with.
     * @param action The new [Action] to associate with the specified trigger event or null to remove an existing action.
     */
    fun setAction(triggerEvent: AnnotationTriggerEvent, action: Action?) {
        if (action == null) {
            actionsMap.remove(triggerEvent)
        } else {
            actionsMap[triggerEvent] = action
        }
    }

    /**
     * Returns the live entry set, so removing entries through it changes this object, unlike the
     * read-only view above.
     */
    fun entrySet(): MutableSet<MutableMap.MutableEntry<AnnotationTriggerEvent, Action>> = actionsMap.entries

    override fun hashCode(): Int = actionsMap.hashCode()

    /**
     * Two instances are equal when their maps hold equal actions for the same trigger events;
     * subclasses never compare equal to the base class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }

        val map = (other as AdditionalActions).actionsMap

        return actionsMap == map
    }

    constructor()

    constructor(size: Int) {
        actionsMap = HashMap(size)
    }

    /**
     * Pre-sizes the map to the source size, then copies the entries, so later changes to the
     * source map do not reach this object.
     */
    constructor(map: Map<AnnotationTriggerEvent, Action>) : this(map.size) {
        actionsMap.putAll(map)
    }
}
