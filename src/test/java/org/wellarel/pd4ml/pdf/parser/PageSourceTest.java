/*
 * Builds small PDF files by hand with pdf() and checks that PageSource parses them. Pages inherit
 * attributes from the page tree and lose their Parent entry. Strings and names are decoded and
 * written back. A file whose startxref points at a cross-reference stream is refused. Each parsing
 * test passes its objects through pdf(), then through parse(), and then queries the parsed source.
 */
package org.wellarel.pd4ml.pdf.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class PageSourceTest {

    /** A PDF file with the given objects (numbered from 1), a classic xref table and trailer. */
    static byte[] pdf(String... objects) throws Exception {
        // The second line is a comment of high bytes. The text is encoded as ISO-8859-1, so each
        // char is one byte and sb.length() gives true byte offsets.
        StringBuilder sb = new StringBuilder("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int[] offsets = new int[objects.length + 1];
        for (int i = 0; i < objects.length; i++) {
            // offsets[0] is left unused because object 0 is the free head of the xref list.
            offsets[i + 1] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= objects.length; i++)
            sb.append(String.format("%010d 00000 n \n", offsets[i]));
        // Root is always object 1, so the first object passed must be the catalog.
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes("ISO-8859-1");
    }

    static PageSource parse(byte[] data) throws Exception {
        PageSource source = new PageSource(new ByteArrayInputStream(data));
        // parse() must run before pages, outlines or objects are queried.
        source.parse();
        return source;
    }

    @Test
    void pagesInheritTreeAttributesAndLoseTheirParent() throws Exception {
        // The stream's /Length is a reference to object 6, holding 15, the byte count of "q
        // (a\(b\)) Tj Q"; its data starts after a CRLF.
        PageSource source = parse(pdf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 595 842] >>",
                "<< /Type /Page /Parent 2 0 R /Contents 5 0 R >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Contents 5 0 R >>",
                "<< /Length 6 0 R >>\nstream\r\nq (a\\(b\\)) Tj Q\nendstream",
                "15"));
        assertEquals(2, source.getPageCount());
        PageSource.DictionaryObject first = (PageSource.DictionaryObject) source.getPages().get(0);
        PageSource.DictionaryObject second = (PageSource.DictionaryObject) source.getPages().get(1);
        // The first page has no MediaBox of its own, so it takes the tree's; the second page keeps
        // its own.
        assertEquals("[0 0 595 842]", first.getEntry("MediaBox").toString());
        assertEquals("[0 0 100 100]", second.getEntry("MediaBox").toString());
        assertNull(first.getEntry("Parent"));
        // The Parent removed on parsing is written back as a reference to the object number given.
        assertTrue(first.toPdfString(7).endsWith("/Parent 7 0 R\n>>"));
        PageSource.PdfParsedStream content = (PageSource.PdfParsedStream) source.resolve("5 0");
        assertEquals("q (a\\(b\\)) Tj Q", new String(content.data, "ISO-8859-1"));
    }

    @Test
    void stringsAndNamesAreDecodedAndWrittenBack() throws Exception {
        PageSource source = parse(pdf(
                "<< /Type /Catalog /Pages 2 0 R /Outlines 3 0 R >>",
                "<< /Type /Pages /Kids [] /Count 0 >>",
                "<< /First 4 0 R >>",
                "<< /Title (x\\(y\\)\\101\\\nz) /Key <FEFF00e9> /N /A#20B /R -.5 >>"));
        // The outline root is reached through the catalog's /Outlines (object 3) and its /First
        // (object 4).
        PageSource.DictionaryObject item = (PageSource.DictionaryObject) source.getOutlineRoots().get(0);
        // "\(" and "\)" give parentheses, "\101" is octal 65, 'A', and the backslash before a
        // newline drops the line break, giving "x(y)Az".
        assertEquals("x(y)Az", ((PageSource.NameObject) item.getEntry("Title")).getValue());
        // The FE FF prefix marks UTF-16BE, so 00e9 decodes to é.
        assertEquals("\u00e9", ((PageSource.NameObject) item.getEntry("Key")).getValue());
        // "#20" in a name is a hex escape for a space.
        assertEquals("A B", ((PageSource.NameObject) item.getEntry("N")).getName());
        // On writing back, parentheses are re-escaped, the octal escape becomes a plain A, hex is
        // lower-cased, the space in the name becomes #20 again, and -.5 becomes -0.5.
        assertEquals("<<\n/Title (x\\(y\\)Az)\n/Key <feff00e9>\n/N /A#20B\n/R -0.5\n>>", item.toString());
    }

    @Test
    void crossReferenceStreamsAreRefused() throws Exception {
        // "%PDF-1.5\n" is 9 bytes, so startxref 9 points at object 1, whose /Type /XRef makes it a
        // cross-reference stream.
        String file = "%PDF-1.5\n1 0 obj\n<< /Type /XRef /Length 0 >>\nstream\n\nendstream\nendobj\nstartxref\n9\n%%EOF\n";
        PdfParseException e = assertThrows(PdfParseException.class, () -> parse(file.getBytes("ISO-8859-1")));
        assertTrue(e.getMessage().contains("cannot merge"));
    }
}
