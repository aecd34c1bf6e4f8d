// Stand-in for the `json.key` field annotation that domain.input.SynchronizeOption names and that
// play-json-extensions 0.42.0 lacks: it names the field's JSON key. Jsonx ignores it; the keys it
// names there are the field names.
package ai.x.play.json

class key(val value: String) extends scala.annotation.StaticAnnotation
