/*
 * Stores and reads WorkTag rows, each pairing a tag with a work spec id, through a RoomDatabase.
 * insert goes through an insertion adapter whose SQL is INSERT OR IGNORE, so a row that conflicts
 * with an existing one is skipped instead of raising an error. getTagsByWorkSpecId returns the
 * distinct tags of one work spec id.
 */
package workdb;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.List;

public final class WorkTagDaoImpl implements WorkTagDao {
   private final RoomDatabase __db;
   private final r1.a_2 __insertionAdapterOfWorkTag;

   public WorkTagDaoImpl(RoomDatabase database) {
      this.__db = database;
      this.__insertionAdapterOfWorkTag = new r1.a_2(database) {
         @Override
         public String d() {
            return "INSERT OR IGNORE INTO `WorkTag` (`tag`,`work_spec_id`) VALUES (?,?)";
         }

         @Override
         public void g(v1.f_2 statement, Object entity) {
            bind(statement, (WorkTag) entity);
         }

         // Placeholder indices 1 and 2 follow the column order in the INSERT. A null field goes
         // through Z and any other value through L at the same index.
         public void bind(v1.f_2 statement, WorkTag workTag) {
            String tag = workTag.tag;
            if (tag == null) {
               statement.Z(1);
            } else {
               statement.L(1, tag);
            }

            String workSpecId = workTag.workSpecId;
            if (workSpecId == null) {
               statement.Z(2);
            } else {
               statement.L(2, workSpecId);
            }

         }
      };
   }

   @Override
   public List getTagsByWorkSpecId(String workSpecId) {
      // The second argument, 1, is the number of placeholders in the query.
      r1.c_2 query = r1.c_2.e("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
      if (workSpecId == null) {
         query.Z(1);
      } else {
         query.L(1, workSpecId);
      }

      this.__db.b();
      Cursor cursor = t1.c_2.b(this.__db, query, false, null);

      try {
         // Sized from the row count; a spec id with no rows returns an empty list.
         ArrayList tags = new ArrayList(cursor.getCount());

         while(true) {
            if (!cursor.moveToNext()) {
               return tags;
            }

            tags.add(cursor.getString(0));
         }
      } finally {
         // Runs even if reading throws, so the cursor is closed and the query released on every
         // path.
         cursor.close();
         query.release();
      }
   }

   @Override
   public void insert(WorkTag workTag) {
      // r is reached only when h returns normally; g sits in finally, so it runs whether h
      // succeeds or throws.
      this.__db.b();
      this.__db.c();

      try {
         this.__insertionAdapterOfWorkTag.h(workTag);
         this.__db.r();
      } finally {
         this.__db.g();
      }

   }
}
