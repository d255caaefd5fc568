// Stand-in for the plugin API's database holder and its full-text index (the maker's API can't be had):
// a Nitrite TextIndexingService on Lucene.
package top.myrest.myflow.db

import java.nio.file.Paths
import org.apache.lucene.analysis.standard.StandardAnalyzer
import org.apache.lucene.document.Document
import org.apache.lucene.document.Field
import org.apache.lucene.document.StringField
import org.apache.lucene.document.TextField
import org.apache.lucene.index.DirectoryReader
import org.apache.lucene.index.IndexWriter
import org.apache.lucene.index.IndexWriterConfig
import org.apache.lucene.index.Term
import org.apache.lucene.search.BooleanClause
import org.apache.lucene.search.BooleanQuery
import org.apache.lucene.search.IndexSearcher
import org.apache.lucene.search.Query
import org.apache.lucene.search.TermQuery
import org.apache.lucene.store.FSDirectory
import org.dizitart.no2.Nitrite
import org.dizitart.no2.NitriteId
import org.dizitart.no2.fulltext.TextIndexingService

object MyDb {
    lateinit var db: Nitrite
}

/** Keeps the index in `lucene` under [dir]; each document is one indexed field of one Nitrite record. */
class NitriteLuceneService(dir: String) : TextIndexingService {
    private val analyzer = StandardAnalyzer()
    private val writer = IndexWriter(FSDirectory.open(Paths.get(dir, "lucene")), IndexWriterConfig(analyzer))

    override fun createIndex(id: NitriteId, field: String, text: String) {
        val doc = Document()
        doc.add(StringField(ID, id.idValue.toString(), Field.Store.YES))
        doc.add(StringField(FIELD, field, Field.Store.NO))
        doc.add(TextField(field, text, Field.Store.NO))
        writer.addDocument(doc)
        writer.commit()
    }

    override fun updateIndex(id: NitriteId, field: String, text: String) {
        deleteIndex(id, field, text)
        createIndex(id, field, text)
    }

    override fun deleteIndex(id: NitriteId, field: String, text: String) {
        writer.deleteDocuments(all(listOf(TermQuery(Term(ID, id.idValue.toString())), TermQuery(Term(FIELD, field)))))
        writer.commit()
    }

    override fun deleteIndexesByField(field: String) {
        writer.deleteDocuments(Term(FIELD, field))
        writer.commit()
    }

    /** Records whose field holds every word of the search text. */
    override fun searchByIndex(field: String, searchString: String): Set<NitriteId> {
        val words = mutableListOf<Query>()
        analyzer.tokenStream(field, searchString).use { stream ->
            val term = stream.addAttribute(org.apache.lucene.analysis.tokenattributes.CharTermAttribute::class.java)
            stream.reset()
            while (stream.incrementToken()) words += TermQuery(Term(field, term.toString()))
            stream.end()
        }
        if (words.isEmpty()) return emptySet()
        DirectoryReader.open(writer).use { reader ->
            val searcher = IndexSearcher(reader)
            val hits = searcher.search(all(words), Int.MAX_VALUE).scoreDocs
            return hits.map { NitriteId.createId(searcher.storedFields().document(it.doc).get(ID).toLong()) }.toSet()
        }
    }

    override fun drop() {
        clear()
    }

    override fun clear() {
        writer.deleteAll()
        writer.commit()
    }

    override fun commit() {
        writer.commit()
    }

    override fun close() {
        writer.close()
    }

    private fun all(queries: List<Query>): Query =
        BooleanQuery.Builder().apply { queries.forEach { add(it, BooleanClause.Occur.MUST) } }.build()

    private companion object {
        const val ID = "_nitrite_id"
        const val FIELD = "_field"
    }
}
