/*
 * Stores and reads named selections, their numbered parameter rows and their access rights through
 * Anorm SQL on a Play Database. Read methods open their own connection or transaction. The two
 * public write entry points each open one transaction and pass its Connection implicitly to the
 * helper methods, so those helpers must be called with a connection the caller already holds. A
 * rights row with neither login nor codeintervenant marks a selection as open, and get treats it
 * that way. Write methods return summed counts of affected rows.
 */
package dao

import dao.itf.SelectionDao
import domain.SelectionWithRights
import domain.output.SelectionParameterOutput
import domain.input._
import jakarta.inject.Inject
import model.{Selection, SelectionParameter}
import play.api.db.Database
import utils.QualityConstants.{DELETE, INSERT, SELECTION, SELECTION_FULL, SELECTION_PARAMETER, UPDATE}
import anorm._
import anorm.SqlParser.scalar

import java.sql.Connection

class AnormSelectionDao @Inject()(implicit db: Database) extends SelectionDao {

  override def getAll(): Seq[Selection] =
    db.withConnection { implicit c =>
      SQL"select * from analyses_parametres_selections_titre".as(Selection.parser.*)
    }

  /**
   * Rows with both columns null match neither query, so an open selection yields two empty
   * sequences.
   */
  def getSelectionRights(code: String)(implicit c: Connection): (Seq[String], Seq[Int]) = {
    val users= SQL"select login from analyses_selections_droits where code = $code and login is not null".as(scalar[String].*)
    val administrators = SQL"select codeintervenant from analyses_selections_droits where code = $code and codeintervenant is not null".as(scalar[Int].*)
    (users, administrators)
  }

  /**
   * A title is visible when one of its rights rows names the user's login or intervener code, or
   * is open, or when the user is an admin. The second query then adds direct children of the
   * visible titles.
   */
  override def get(typeList: Double, user: String): Seq[SelectionWithRights] = {
    db.withConnection { implicit c =>
      val parentCodes = SQL"""
                    select apst.code from analyses_parametres_selections_titre apst
                        INNER JOIN analyses_selections_droits AS asd ON (apst.code = asd.code)
                        INNER JOIN utilisateurs AS u ON (u.login = $user)
                            WHERE apst.typeliste=$typeList
                                AND (asd.login=$user
                                    OR asd.codeintervenant = u.codeintervenant
                                    OR (asd.codeintervenant is null AND asd.login is null)
                                    OR u.isadmin = '1')
                 """.as(scalar[String].*)

      // When nothing is visible this returns an empty sequence and skips the query, so no empty IN
      // list is ever bound.
      if (parentCodes.nonEmpty) {
        val selections = SQL"""select * from analyses_parametres_selections_titre where code in ($parentCodes) or codeparent in ($parentCodes)
                """.as(Selection.parser.*)

        // Runs two rights queries for each selection returned, children included.
        selections.map(s => {
          val (users, administrators) = getSelectionRights(s.code)
          SelectionWithRights(s, Some(users), Some(administrators))
        })
      } else Seq()
    }
  }

  /**
   * Lists the selection's own parameters first, then those of each direct child. Child rows carry
   * the parent code plus Some(child code), so callers can tell them apart. Only one level of
   * children is read.
   */
  override def getSelectionParameters(code: String): Seq[SelectionParameterOutput] = {
    db.withTransaction { implicit c =>
      val parentParameters =  SQL"select * from analyses_parametres_selections where code=$code"
        .as(SelectionParameter.parser.*)
        .map(s => SelectionParameterOutput.toSelectionParameterOutput(s, s.code))
      val childSelections = SQL"select * from analyses_parametres_selections_titre where codeparent=$code".as(Selection.parser.*)
      val childParameters = childSelections.flatMap(child => {
        SQL"select * from analyses_parametres_selections where code=${child.code}"
          .as(SelectionParameter.parser.*)
          .map(s => SelectionParameterOutput.toSelectionParameterOutput(s, code, Some(child.code)))
      })
      parentParameters ++ childParameters
    }
  }

  override def updateSelections(input: Seq[SelectionUpdateInput]): Int =
    db.withTransaction { implicit c =>
      // Each input is dispatched first on dataType and then on updateType, and unknown
      // combinations count 0. A missing payload makes .get throw, which aborts the transaction and
      // undoes every earlier input in the batch.
      input.map(dataInput =>
        dataInput.dataType match {
          case SELECTION =>
            val selectionInput = dataInput.selectionInput.get
            dataInput.updateType match {
              case UPDATE => updateSelection(selectionInput)
              case DELETE => deleteSelection(selectionInput)
              case INSERT=> insertSelection(selectionInput)
              case _ => 0
            }
          case SELECTION_PARAMETER =>
            val selectionParameterInput = dataInput.selectionParameterInput.get
            dataInput.updateType match {
              case INSERT => insertSelectionParameter(selectionParameterInput)
              case DELETE => deleteSelectionParameter(selectionParameterInput)
              case _ => 0
            }
          case SELECTION_FULL =>
            val selectionFullInput = dataInput.selectionFullInput.get
            dataInput.updateType match {
              // Replaces the title and its rights, clears every parameter, then reinserts the
              // parameters in input order, so they get num 1..n. The count returned covers only
              // the inserted parameters.
              case UPDATE =>
                updateSelection(selectionFullInput.selection)
                deleteAllSelectionParameter(selectionFullInput.selection.code)
                selectionFullInput.parameterSelections.map(pt => {
                  insertSelectionParameter(pt)
                }).sum
              case INSERT =>
                insertSelection(selectionFullInput.selection)
                selectionFullInput.parameterSelections.map(ps => {
                  insertSelectionParameter(ps)
                }).sum
              case DELETE => deleteSelection(selectionFullInput.selection)
              case _ => 0
            }
          case _ => 0
        }
      ).sum
    }

  override def setSelectionParameters(parameters: Seq[SelectionParameterInput]): Int =
    db.withTransaction { implicit c =>
      // Empty input returns 0 and deletes nothing. Every row is assumed to share the head's code,
      // because only that code is cleared. Rows are numbered by list position, so three parameters
      // get num 1, 2 and 3.
      if (parameters.isEmpty) 0 else {
        SQL"DELETE FROM analyses_parametres_selections WHERE code = ${parameters.head.code}".executeUpdate()
        parameters.zipWithIndex.map({
          case (p, idx) =>
            SQL"""
                     INSERT INTO analyses_parametres_selections(code, num, codeparametre, codeunite, typeliste)
                  values (
                  ${p.code},
                  ${idx + 1},
                  ${p.parameterCode},
                  ${p.unitCode},
                  ${p.listType.getOrElse[Double](0.0)}
                )
                """.executeUpdate()
        }).sum
      }
    }

  def insertSelectionParameter(selectionParameter: SelectionParameterInput)(implicit c: Connection): Int = {
    // The new num is one past the current maximum for the code. For example, existing nums 1, 2
    // and 5 give 6, so gaps left by deletions are never refilled.
    val number = SQL"SELECT max(num) FROM analyses_parametres_selections where code = ${selectionParameter.code}"
      .as(scalar[Int].singleOpt).getOrElse(0)
    SQL"""INSERT INTO analyses_parametres_selections(code, num, codeparametre, codeunite, typeliste)
                  values (
          ${selectionParameter.code},
          ${number + 1},
          ${selectionParameter.parameterCode},
          ${selectionParameter.unitCode},
          ${selectionParameter.listType.getOrElse[Double](0.0)}
          )
            """.executeUpdate()
  }

  def deleteSelectionParameter(selectionParameter: SelectionParameterInput)(implicit c: Connection): Int =
    // Removes one row by code and num. The rows that remain are not renumbered.
    SQL"DELETE FROM analyses_parametres_selections where code = ${selectionParameter.code} and num=${selectionParameter.num}".executeUpdate()

  def deleteAllSelectionParameter(code: String)(implicit c: Connection): Int =
    SQL"DELETE FROM analyses_parametres_selections where code = $code".executeUpdate()

  /**
   * A missing name falls back to the code, and a missing listType to 0.0. The result adds the
   * rights rows inserted to the title rows updated.
   */
  def updateSelection(selection: SelectionInput)(implicit c: Connection): Int = {

    SQL"""update analyses_parametres_selections_titre set
                nom = ${selection.name.getOrElse(selection.code).toString},
                typeliste = ${selection.listType.getOrElse[Double](0.0)},
                codeparent = ${selection.parentCode},
                defaut = ${selection.default}
                where code=${selection.code}
          """.executeUpdate() + updateSelectionRights(selection)
  }

  /**
   * Rights are replaced wholesale by a delete and then inserts. With no users and no
   * administrators, one open row holding only the code is written, which get reads as visible to
   * everyone. Only inserted rows are counted.
   */
  def updateSelectionRights(selection: SelectionInput)(implicit c: Connection): Int = {
    SQL"delete from analyses_selections_droits where code = ${selection.code}".executeUpdate()
    if(selection.administrators.isEmpty && selection.users.isEmpty) {
      SQL"insert into analyses_selections_droits(code) values (${selection.code})".executeUpdate()
    } else {
      selection.users.map(user =>
        SQL"insert into analyses_selections_droits(code, login) values (${selection.code}, $user)".executeUpdate()
      ).sum +
        selection.administrators.map(adm =>
          SQL"insert into analyses_selections_droits(code, codeintervenant) values (${selection.code}, $adm)".executeUpdate()
        ).sum
    }
  }

  /**
   * Uses the same defaults as updateSelection. Rights rows are written after the title row.
   */
  def insertSelection(selection: SelectionInput)(implicit c: Connection): Int = {

    SQL"""INSERT INTO analyses_parametres_selections_titre(code, nom, typeliste, codeparent, defaut)
                  values (
              ${selection.code},
              ${selection.name.getOrElse(selection.code).toString},
              ${selection.listType.getOrElse[Double](0.0)},
              ${selection.parentCode},
              ${selection.default}
        )""".executeUpdate() + updateSelectionRights(selection)
  }

  def deleteSelection(selection: SelectionInput)(implicit c: Connection): Int ={

     // Children are detached by clearing their codeparent before the title is deleted, so they
     // remain as top-level selections. Their own parameters and rights are untouched.
     SQL"update analyses_parametres_selections_titre set codeparent = NULL where codeparent = ${selection.code}".executeUpdate() +
     SQL"DELETE FROM analyses_parametres_selections where code = ${selection.code}".executeUpdate() +
     SQL"DELETE FROM analyses_parametres_selections_titre where code = ${selection.code}".executeUpdate() +
     SQL"DELETE FROM analyses_selections_droits where code = ${selection.code}".executeUpdate()
  }
}
