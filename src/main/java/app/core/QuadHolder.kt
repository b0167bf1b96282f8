/*
 * Holds four untyped public slots, which each method casts to a different type. getSystemIdInfo
 * and insertSystemIdInfo read database as a WorkDatabase_Impl, and insertSystemIdInfo writes
 * through a b_2 in service. sendMessage locks database and calls into service with options as the
 * origin. get resolves all four slots as providers and builds an f1.l_2. The no-argument
 * constructor stores t.e_2, SparseArray and t.g_2 values, so the fields must hold the types a
 * method casts to before that method is called.
 */
package app.core

import P0.b_2
import P0.g_2
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.SparseArray
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.evvaro.meteogram.ConfigRowSpec
import com.evvaro.meteogram.FlagCheck
import com.evvaro.meteogram.HashMapProvider
import com.evvaro.meteogram.ItemListProvider
import com.evvaro.meteogram.OptionItem
import com.evvaro.meteogram.OrCondition
import com.evvaro.meteogram.PreferenceMatcher
import com.evvaro.meteogram.SettingCondition
import com.evvaro.meteogram.SettingsHelper
import com.evvaro.meteogram.SettingsListItem
import com.evvaro.meteogram.SettingsSection
import com.evvaro.meteogram.VisibilityCondition2
import com.google.android.gms.internal.ads.fr
import com.google.android.gms.internal.ads.ln
import java.util.concurrent.Executor
import app.adapters.TaggedAdapter

class QuadHolder : R0.a_2, HashMapProvider, b1.b_2 {
    @JvmField
    var database: Any? = null
    @JvmField
    var service: Any? = null
    @JvmField
    var options: Any? = null
    @JvmField
    var preferences: Any? = null

    constructor() {
        database = t.e_2(0)
        service = SparseArray<Any>()
        options = t.g_2()
        preferences = t.e_2(0)
    }


    fun getSystemIdInfo(id: WorkGenerationalId): g_2? {
        // SQL parameter indexes start at 1: the spec id binds to 1, and the generation, widened to
        // Long, binds to 2.
        val statement = t0.s_2.c(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        statement.d(1, id.workSpecId)
        statement.m(2, id.generation.toLong())
        val db: WorkDatabase = database as WorkDatabase_Impl
        db.b()
        val cursor = W1.f_2.i(db, statement, false)
        return try {
            val workSpecIdColumn = U1.a_2.A(cursor, "work_spec_id")
            val generationColumn = U1.a_2.A(cursor, "generation")
            val systemIdColumn = U1.a_2.A(cursor, "system_id")
            // Reads only the first row; with no row, the method returns null.
            if (cursor.moveToFirst()) {
                val workSpecId = cursor.getString(workSpecIdColumn)
                val generation = cursor.getInt(generationColumn)
                val systemId = cursor.getInt(systemIdColumn)
                g_2(workSpecId, generation, systemId)
            } else {
                null
            }
        } finally {
            // Closing the cursor and calling statement.e() happen on both paths and also when
            // reading throws.
            cursor.close()
            statement.e()
        }
    }

    fun insertSystemIdInfo(info: g_2) {
        val db: WorkDatabase = database as WorkDatabase_Impl
        db.b()
        db.c()
        // k() in finally runs whether or not f(info) throws, while p() is reached only after f
        // succeeds.
        try {
            (service as b_2).f(info)
            db.p()
        } finally {
            db.k()
        }
    }

    fun sendMessage(message: String) {
        val bundle = Bundle()
        synchronized(database!!) {
            // A RemoteException drops the message silently; the Bundle sent is always empty.
            try {
                val session = service as b.d_2
                val origin = options as q.f_2
                (session as b.b_2).v(origin, message, bundle)
            } catch (e: RemoteException) {
                return
            }
        }
    }

    /**
     * Resolves the slots in order: options is read as fr, and the others as A3.a_2.
     */
    override fun get(): Any {
        val executor = (database as A3.a_2).get() as Executor
        val storage = (service as A3.a_2).get() as g1.d_2
        val scheduler = (options as fr).get() as f1.d_2
        val guard = (preferences as A3.a_2).get() as h1.c_2
        return f1.l_2(executor, storage, scheduler, guard)
    }

}
