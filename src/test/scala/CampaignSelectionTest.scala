/*
 * Checks campaign listing, key figures, selections with their rights and children, and
 * superposition creation through deletion. Each test rebuilds its own rows with reset.
 */
import TestApp.{call, reset}
import fr.aquasys.rabbitmq.api.constant.QualityRouting._
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import play.api.libs.json.Json.{obj, parse}
import play.api.libs.json.JsValue

class CampaignSelectionTest {
  /**
   * Collects the named fields at any depth, with quotes stripped, into a Set, so order and
   * duplicates are not checked.
   */
  def all(json: JsValue, fields: String*) = fields.flatMap(json \\ _).map(_.toString.filter(_ != '"')).toSet

  @Test def campaignsAndKeyFigures(): Unit = {
    // Campaign 1 ended yesterday, 2 ends tomorrow, 3 has no end, and 4 is of type 2. The end date
    // is stored as DD/MM/YYYY text.
    reset("""insert into campagnes(codecampagne, typecampagne, typedemande, datefinapplication) values
      (1, 3, '2', to_char(current_date - 1, 'DD/MM/YYYY')), (2, 3, '3', to_char(current_date + 1, 'DD/MM/YYYY')),
      (3, 3, '1', null), (4, 2, '2', null)""", "insert into campagnes_sites values (1, 10), (2, 10), (3, 11)",
      "insert into qualitometres_points_operations(codequalitometre, codeoperation) values (10, 1)",
      "insert into qualitometres_operations_prelevements values (1, 1, 1), (1, 1, 2)",
      "insert into chroniques_analyses(codequalitometre, numprelevement, codeoperation, codeparametre) values (1, 1, 1, 'A'), (1, 1, 1, 'A'), (1, 1, 1, 'B')")
    // The expired campaign 1 and the type-2 campaign 4 are left out.
    assertEquals(Set("2", "3"), all(call(QUALITOMETER_CAMPAIGN_ALL_READ, obj()), "id"))
    // Station 10 is linked to campaigns 1 and 2, but 1 has expired.
    assertEquals(Set("2"), all(call(QUALITOMETER_CAMPAIGN_READ, obj("id" -> 10)), "id"))
    assertEquals(obj("error" -> 400), call(QUALITOMETER_CAMPAIGN_READ, obj("id" -> "x")))
    // Analysis rows 3, operations 1, distinct parameters 2 (A and B), counting rows 2, and
    // campaigns 3 (all but the type-2 one).
    assertEquals(List("3", "1", "2", "2", "3"), (call(QUALITY_KEYFIGURES, obj()) \\ "value").map(_.as[String]))
  }

  @Test def selections(): Unit = {
    // bob has 5 and eve 7 in the second column, and adm has flag '1'. S1 is granted to bob by name
    // and S2 through the number 7, while S3 names no user or number. C1 is a child of S1.
    reset("insert into utilisateurs values ('bob', 5, '0'), ('eve', 7, '0'), ('adm', null, '1')",
      "insert into analyses_parametres_selections_titre(code, typeliste, codeparent) values ('S1', 1, null), ('S2', 1, null), ('C1', 1, 'S1'), ('S3', 2, null)",
      "insert into analyses_selections_droits values ('S1', 'bob', null), ('S2', null, 7), ('S3', null, null)",
      "insert into analyses_parametres_selections values ('S1', 1, 'P1', 'U', 1), ('C1', 1, 'P2', null, null)")
    def codes(user: String, listType: Int = 1) = all(call(SELECTION_ALL_READ, obj("type" -> listType, "user" -> user)), "code")
    // bob reaches C1 through its parent S1, eve reaches S2 through 7, and adm sees every type-1
    // selection. S3 is open to bob but not to zed, who is not in utilisateurs.
    assertEquals(List(Set("S1", "C1"), Set("S2"), Set("S1", "S2", "C1"), Set("S3"), Set()),
      List(codes("bob"), codes("eve"), codes("adm"), codes("bob", 2), codes("zed", 2)))
    // Reading S1 also reports its child C1 and the child's parameter P2.
    assertEquals(Set("S1", "P1", "P2", "C1"), all(call(SELECTION_PARAMETER_ALL_READ, obj("code" -> "S1")), "code", "parameterCode", "childCode"))
    // One call inserts the full selection N, with its rights and two parameters, and deletes S1;
    // the answer reports 6 rows.
    assertEquals(obj("update" -> 6), call(SELECTION_UPDATE, parse("""{"input":[{"dataType":"SELECTION_FULL","updateType":"INSERT",
      "selectionFullInput":{"selection":{"code":"N","users":["bob"],"administrators":[],"listType":1},
      "parameterSelections":[{"code":"N","parameterCode":"P9"},{"code":"N","parameterCode":"P8"}]}},
      {"dataType":"SELECTION","updateType":"DELETE","selectionInput":{"code":"S1","users":[],"administrators":[]}}]}""")))
    assertEquals(Set("N"), codes("bob"))
    // N's parameters are numbered 1 and 2 in the order they were given.
    assertEquals(Set("P9", "P8", "1", "2"), all(call(SELECTION_PARAMETER_ALL_READ, obj("code" -> "N")), "parameterCode", "num"))
    assertEquals(obj("error" -> 400), call(SELECTION_ALL_READ, obj("type" -> 1)))
  }

  @Test def superpositions(): Unit = {
    reset("insert into qualitometres_superpositions(codeliste, titre, loginmaj) values (41, 'old', 'eve')")
    // The new code is 42, one above the stored 41.
    assertEquals(42, call(QUALITOMETER_SUPERPOSITION_CREATE, obj("user" -> "bob", "title" -> "t", "startDate" -> 16e11))("id").as[Int])
    // The read answer holds only the fields that were set.
    assertEquals(obj("code" -> 42, "title" -> "t", "startDate" -> 16e11), call(QUALITOMETER_SUPERPOSITION_READ, obj("code" -> 42)))
    assertEquals(1, call(QUALITOMETER_SUPERPOSITION_UPDATE, obj("code" -> 42, "user" -> "eve", "title" -> "u"))("update").as[Int])
    // The update records eve, so her list holds both her old superposition and the renamed one.
    assertEquals(Set("old", "u"), all(call(QUALITOMETER_SUPERPOSITION_BY_USER_ALL_READ, obj("user" -> "eve")), "title"))
    assertEquals(1, call(QUALITOMETER_SUPERPOSITION_DELETE, obj("code" -> 42))("delete").as[Int])
    // Updating the deleted code 42 answers 404, not 400.
    assertEquals(obj("error" -> 404), call(QUALITOMETER_SUPERPOSITION_UPDATE, obj("code" -> 42, "user" -> "eve")))
  }
}
