/*
 * Implements many callback interfaces, with most members empty or returning a fixed value such as
 * the argument itself, false, null or an empty list. The members with real behaviour are the
 * preference summary, the text direction scan and the package signature lookup. The companion adds
 * static helpers: a one-segment Path, a page transition with the app's enter and leave animations,
 * quoted trigger names, and reuse of a cached database wrapper held in a caller's
 * DatabaseRefHolder. It also has an emoji-aware deletion around the cursor and a runner that
 * executes migration steps while collecting their failures. No state is shared between members
 * apart from the companion's instance fields.
 */
package app.ui2

import analytics.FlagRegistry
import analytics.FlagSupplier
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.pm.ResolveInfo
import android.content.pm.Signature
import android.database.sqlite.SQLiteDatabase
import android.graphics.Path
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.TextUtils
import android.text.method.TransformationMethod
import android.view.inputmethod.InputConnection
import androidx.emoji2.text.EmojiSpan
import androidx.preference.EditTextPreference
import androidx.preference.Preference
import com.google.android.gms.internal.measurement.c8_2
import com.google.android.gms.internal.measurement.e8_2
import com.google.android.gms.internal.measurement.f8_2
import com.lorvinor.lernkartenapp.R
import coroutines.ContextKey
import events.EventSink
import http.ValueConverter
import mapping.Mapper
import menu.MenuCallback
import menu.MenuModel
import outcome.Outcome
import refs.DatabaseRefHolder
import request.RequestHandler
import request.RequestResult
import request.RequestTarget
import request.RequestValue
import reset.Resettable
import sqlite.FrameworkDatabase
import state.StateController
import state.StateOwner
import storage.DataUpdater
import storage.MigrationStep
import storage.StoreCallback
import summary.SummarySource
import textdir.DirectionAlgorithm
import textdir.DirectionHeuristics
import transition.TransitionOptions
import transition.TransitionOptionsWrapper
import values.ValueProvider

class SharedHelpers : MenuCallback, Resettable, EventSink, DirectionAlgorithm, ValueProvider, ValueConverter,
    ContextKey, RequestHandler, FlagSupplier, StoreCallback, Mapper, SummarySource {
    fun setPreviewMode(enabled: Boolean) {}

    fun resetState() {}

    /** No changes applied. */
    fun wrapTransformationMethod(method: TransformationMethod?): TransformationMethod? {
        return method
    }

    /**
     * FlagRegistry.flags and c8_2.t are read first; the cast to f8_2 throws ClassCastException if
     * that value has another type.
     */
    override fun getLongFlag(): Any {
        val defaults = FlagRegistry.flags
        val flags = c8_2.t.get() as f8_2

        // The result is whatever e8_2.T.a() returns, cast to Long, so any other type throws
        // ClassCastException here.
        return e8_2.T.a() as Long
    }

    override fun onStateChanged(composite: MenuModel?, closing: Boolean) {}

    override fun getSummary(preference: Preference): CharSequence? {
        // A preference that is not an EditTextPreference makes this cast throw ClassCastException.
        val editTextPreference: Preference = preference as EditTextPreference

        val text: String? = (preference as EditTextPreference).text
        // Null or empty text both show the not_set string resource; any other text is returned as
        // is.
        return if (TextUtils.isEmpty(text)) editTextPreference.s.getString(R.string.not_set) else text
    }

    override fun onEventReceived(eventId: Int, data: Any?) {
    }

    override fun onReset() {
    }

    /** No changes applied. */
    fun passThroughFilters(source: Array<InputFilter?>): Array<InputFilter?> {
        return source
    }

    val currentTimeMillis: Long
        /** Returns the current system time in milliseconds. */
        get() = System.currentTimeMillis()

    fun getProviderInfoUnsupported(resolveInfo: ResolveInfo?): ProviderInfo {
        // Always throws, whatever is passed in.
        throw IllegalStateException("Unable to get provider info prior to API 19")
    }

    /** Gets the signatures associated with a package name. */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getPackageSignatures(
        packageManager: PackageManager,
        packageName: String,
    ): Array<Signature>? {
        // GET_SIGNATURES asks the package manager to fill PackageInfo.signatures, which is what is
        // returned and may be null.
        val flags: Int = PackageManager.GET_SIGNATURES
        // Throws NameNotFoundException when no package with this name is installed.
        val packageInfo: PackageInfo = packageManager
            .getPackageInfo(packageName, flags)
        return packageInfo.signatures
    }

    fun queryEmptyResolvers(pm: PackageManager, intent: Intent?): List<ResolveInfo> {
        // Ignores both arguments and returns an empty list every time.
        val emptyList = emptyList<ResolveInfo>()
        return emptyList
    }

    fun isDisabled(): Boolean {
        val disabled = false
        return disabled
    }

    fun canUseFallback(): Boolean {
        val canFallback = false

        return canFallback
    }

    fun setAllCaps(enabled: Boolean) {}

    fun setEnabled(enabled: Boolean) {}

    fun setReplaceAll(enabled: Boolean) {}

    override fun isSupported(type: MenuModel?): Boolean {
        // Reports false for every menu model, including null.
        val supported = false

        return supported
    }

    override fun castToType(data: Any?): Any? {
        // Null passes through; any value that is not a RequestValue throws ClassCastException.
        val value: RequestValue? = data as RequestValue?

        return value
    }

    override fun createNoResult(
        target: RequestTarget,
        bundle: RequestResult?
    ): Outcome? {
        // Never produces an outcome for any target.
        return null
    }

    /** Returns 0 for right-to-left, 1 for left-to-right, 2 when the first characters decide nothing. */
    override fun findTextDirectionIndex(text: CharSequence, index: Int): Int {
        val directionsPrefRtl = 0
        val directionsPrefLtr = 1
        val directionsUnknown = 2
        val cache = DirectionHeuristics.defaultHeuristic
        var result = directionsUnknown

        // Scans the first index characters and stops at the first one with a strong direction; an
        // index beyond the text length throws. For "12ab" with index 4, the digits stay unknown
        // and 'a' yields 1.
        for (i in 0 until index) {
            if (result != directionsUnknown) break

            val directionality: Byte = Character.getDirectionality(text[i])

            when (directionality.toInt()) {
                // These are the java.lang.Character constants for left-to-right, left-to-right
                // embedding and left-to-right override.
                0, 14, 15 -> {
                    result = directionsPrefLtr
                }
                // These are right-to-left, right-to-left Arabic, right-to-left embedding and
                // right-to-left override.
                1, 2, 16, 17 -> {
                    result = directionsPrefRtl
                }
                else -> {
                    // Weak and neutral characters such as digits, spaces and punctuation keep the
                    // scan going.
                    result = directionsUnknown
                }
            }
        }

        return result
    }

    /**
     * All three constructors ignore their arguments, so every instance behaves the same.
     */
    constructor() {}

    constructor(source: Any?) {}

    constructor(values: IntArray?, animator: ValueAnimator?) {}

    /**
     * Six instances are created eagerly when the companion loads, while secondaryInstance and
     * sharedInstance stay null until something assigns them.
     */
    companion object {
        @JvmField
        val fallbackInstance = SharedHelpers()
        @JvmField
        var secondaryInstance: SharedHelpers? = null
        @JvmField
        var sharedInstance: SharedHelpers? = null
        @JvmField
        val defaultInstance = SharedHelpers()
        @JvmField
        val emptyInstance = SharedHelpers()
        @JvmField
        val nullInstance = SharedHelpers()
        @JvmField
        val placeholderInstance = SharedHelpers()
        @JvmField
        val dummyInstance = SharedHelpers()

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val resultPath: Path = Path()

            // The path holds a single straight segment from the start point to the end point.
            resultPath.moveTo(startX, startY)
            resultPath.lineTo(endX, endY)

            return resultPath
        }

        @JvmStatic
        fun createPageTransition(context: Context?): TransitionOptionsWrapper {
            // Builds the custom activity animation from the animation_enter and animation_leave
            // resources.
            val animator = TransitionOptions.makeCustomAnimation(context,
                R.anim.animation_enter, R.anim.animation_leave)
            return TransitionOptionsWrapper(animator)
        }

        @JvmStatic
        fun createOwnerStore(owner: StateOwner): StateController {
            // A new StateController is created on every call, so nothing is cached per owner.
            val factory: StateController = StateController(owner)

            return factory
        }

        /** Build trigger table name. */
        @JvmStatic
        fun buildTriggerTableName(
            tableName: String,
            triggerType: String,
        ): String {
            val builder: StringBuilder = StringBuilder()

            // The name comes out backtick-quoted so it can be used as an SQL identifier, e.g.
            // ("cards", "INSERT") gives `room_table_modification_trigger_cards_INSERT`.
            builder.append("`room_table_modification_trigger_")
            builder.append(tableName)
            builder.append("_")
            builder.append(triggerType)
            builder.append("`")

            return builder.toString()
        }

        /** Returns the holder's database wrapper, replacing it when it wraps a different database. */
        @JvmStatic
        fun getOrCreateDatabaseHelper(refHolder: DatabaseRefHolder, sqLiteDatabase: SQLiteDatabase): FrameworkDatabase {
            // An empty holder yields null here and falls through to creating a wrapper.
            val existingHelper: FrameworkDatabase? = refHolder.value as FrameworkDatabase?

            if (existingHelper != null) {
                // The wrapper is reused only when it wraps this same database; otherwise the newly
                // created one replaces it in the holder.
                if (existingHelper.delegate == sqLiteDatabase) {
                    return existingHelper
                }
            }

            val newHelper = FrameworkDatabase(sqLiteDatabase)
            refHolder.value = newHelper

            return newHelper
        }

        /**
         * Deletes the text around a collapsed selection, widening the range to cover every
         * emoji span it touches. With [deleteBothType1] the counts are taken in code points.
         */
        @JvmStatic
        fun deleteEmojiSpansAround(
            inputConnection: InputConnection?,
            editable: Editable?,
            extraCharsBefore: Int,
            extraCharsAfter: Int,
            deleteBothType1: Boolean,
        ): Boolean {
            val emojiState: Any? = androidx.emoji2.text.l.i

            // Null arguments or a negative count return false without touching the text.
            if (
                editable != null
                && inputConnection != null
                && extraCharsBefore >= 0
                && extraCharsAfter >= 0
            ) {
                val startCursorPos: Int = Selection.getSelectionStart(editable)
                val endCursorPos: Int = Selection.getSelectionEnd(editable)

                // Only a collapsed cursor is handled; a real selection or a missing cursor returns
                // false.
                if (
                    startCursorPos != -1
                    && endCursorPos != -1
                    && startCursorPos == endCursorPos
                ) {
                    var deleteStartPos: Int
                    var deleteEndPos: Int

                    if (deleteBothType1) {
                        // walk back over the requested number of code points
                        var remainingChars: Int = Math.max(extraCharsBefore, 0)
                        val contentLength: Int = editable.length
                        deleteStartPos = -1

                        if (
                            startCursorPos >= 0
                            && contentLength >= startCursorPos
                            && remainingChars >= 0
                        ) {
                            var i: Int = startCursorPos
                            var pendingLowSurrogate = false

                            // A low surrogate followed, going backwards, by a high surrogate
                            // counts as one code point. For "ab😀" with the cursor at 4 and one
                            // code point before it, index 3 sets the pending flag and index 2
                            // completes the pair, giving a start of 2. A lone high surrogate or a
                            // broken pair stops the walk with the start left at -1.
                            while (true) {
                                if (remainingChars == 0) {
                                    deleteStartPos = i
                                    break
                                }

                                i--
                                if (i < 0) {
                                    // Reaching the text start mid-pair leaves the start at -1;
                                    // otherwise deletion begins at 0.
                                    if (!pendingLowSurrogate) {
                                        deleteStartPos = 0
                                    }
                                    break
                                }

                                val lastChar: Char = editable[i]

                                if (pendingLowSurrogate) {
                                    if (!Character.isHighSurrogate(lastChar)) {
                                        break
                                    }
                                    remainingChars--
                                    pendingLowSurrogate = false
                                } else if (!Character.isSurrogate(lastChar)) {
                                    remainingChars--
                                } else if (Character.isHighSurrogate(lastChar)) {
                                    break
                                } else {
                                    pendingLowSurrogate = true
                                }
                            }
                        }

                        // walk forward over the requested number of code points
                        remainingChars = Math.max(extraCharsAfter, 0)
                        val contentEndPos: Int = editable.length
                        deleteEndPos = -1

                        if (
                            endCursorPos >= 0
                            && contentEndPos >= endCursorPos
                            && remainingChars >= 0
                        ) {
                            var i: Int = endCursorPos
                            var pendingHighSurrogate = false

                            // Mirrors the backward walk: a high surrogate must be followed by a
                            // low one. A low surrogate met on its own stops the walk with the end
                            // left at -1, and running off the end mid-pair does the same.
                            while (true) {
                                if (remainingChars == 0) {
                                    deleteEndPos = i
                                    break
                                }

                                if (i >= contentEndPos) {
                                    if (!pendingHighSurrogate) {
                                        deleteEndPos = contentEndPos
                                    }
                                    break
                                }

                                val nextChar: Char = editable[i]

                                if (pendingHighSurrogate) {
                                    if (!Character.isLowSurrogate(nextChar)) {
                                        break
                                    }
                                    remainingChars--
                                    i++
                                    pendingHighSurrogate = false
                                } else if (!Character.isSurrogate(nextChar)) {
                                    remainingChars--
                                    i++
                                } else if (Character.isLowSurrogate(nextChar)) {
                                    break
                                } else {
                                    i++
                                    pendingHighSurrogate = true
                                }
                            }
                        }

                        // Either walk hitting a malformed surrogate sequence aborts with false, so
                        // nothing is deleted.
                        if (deleteStartPos == -1 || deleteEndPos == -1) {
                            return false
                        }
                    } else {
                        // In code-unit mode the counts are clamped to the text: a cursor at 2 with
                        // five characters before gives a start of 0.
                        deleteStartPos = Math.max(startCursorPos - extraCharsBefore, 0)
                        deleteEndPos = Math.min(endCursorPos + extraCharsAfter, editable.length)
                    }

                    // getSpans returns the spans overlapping the range, and each one widens the
                    // range to its full extent so no emoji is left half deleted.
                    val spans: Array<EmojiSpan>? = editable.getSpans(
                        deleteStartPos,
                        deleteEndPos, EmojiSpan::class.java
                    )

                    // With no emoji span in range nothing is deleted and the method returns false,
                    // even though a range was computed.
                    if (spans != null && spans.isNotEmpty()) {
                        for (span: EmojiSpan in spans) {
                            val spanStart: Int = editable.getSpanStart(span)
                            val spanEnd: Int = editable.getSpanEnd(span)

                            deleteStartPos = Math.min(spanStart, deleteStartPos)
                            deleteEndPos = Math.max(spanEnd, deleteEndPos)
                        }

                        // Clamped again because span bounds can fall outside the text, for example
                        // -1 for a span that was removed.
                        val start = Math.max(deleteStartPos, 0)
                        val end = Math.min(deleteEndPos, editable.length)

                        // The deletion is wrapped in a batch edit so the input method sees it as a
                        // single change.
                        inputConnection.beginBatchEdit()
                        editable.delete(start, end)
                        inputConnection.endBatchEdit()

                        return true
                    }
                }
            }

            return false
        }

        @JvmStatic
        suspend fun runAllSuspending(dispatcher: SharedHelpers, flows: List<*>, combiner: DataUpdater) {
            // The list starts empty and is handed to combiner.update inside a MigrationStep; only
            // what it holds afterwards gets run.
            val transformedFlows: MutableList<suspend () -> Unit> = ArrayList()

            combiner.update(MigrationStep(flows, transformedFlows, null))

            var failure: Throwable? = null

            // Every step runs in order even after one fails. The first throwable is rethrown at
            // the end with the later ones attached as suppressed exceptions, so no failure is
            // lost.
            for (flow in transformedFlows) {
                try {
                    flow()
                } catch (t: Throwable) {
                    if (failure == null) {
                        failure = t
                    } else {
                        failure.addSuppressed(t)
                    }
                }
            }

            if (failure != null) {
                throw failure
            }
        }
    }
}
