package org.wellarel.html.doc;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import org.wellarel.html.parser.ParsedDocument;
import org.wellarel.html.parser.tokens.AttributeList;
import org.wellarel.html.parser.tokens.DirectiveToken;
import org.wellarel.html.parser.tokens.EndTagToken;
import org.wellarel.html.parser.tokens.StartTagToken;
import org.wellarel.html.parser.tokens.TextToken;
import org.wellarel.html.parser.tokens.Token;
import org.wellarel.html.parser.tokens.TokenList;
import org.wellarel.html.parser.tokens.Attribute;

/**
 * This is a utility class for fixing badly formed HTML token streams.
 */

public class DocumentFixer extends HtmlElements {

    /**
     * Normalizes the document - fixes badly formed tags
     * (specifically, TABLE, etc. tags not in logical order) and attaches
     * orphaned head/body elements to the main skeletal structure.
     *
     * @param document The document to modify - changes are made in-place.
     * @param leadBlank Not used.
     * @return The document's token list.
     */

    public static TokenList normalize(ParsedDocument document, boolean leadBlank) {
        // The stack holds only open StartTagTokens, with HTML at the bottom. inhead and inbody
        // give the current section. wasHead is set once a head or body has been seen, so a later
        // HEAD does not re-enter head mode. implicitbody means html and body were synthesized
        // before any real tag.
        Stack stack = new Stack();
        boolean wasHead = false;
        boolean inhead = false;
        boolean inbody = false;
        boolean implicitbody = false;
        TokenList tokenizer = document.getTokenizer();
        int index;
        int count;
        // count is cached, so every insertion must raise count. Raising index too keeps it on the
        // token being processed, since insertions happen at or before it.
        for (index = 0, count = tokenizer.size(); index < count; index++) {
            Token token = (Token) tokenizer.get(index);
            if (token == null) {
                continue;
            }
            if (stack.size() == 0 && !(token instanceof StartTagToken)
                    && !(token instanceof TextToken)) {
                tokenizer.remove(index);
                continue;
            }

            StartTagToken top = null;
            // get previous element on stack
            if (stack.size() > 0) {
                top = (StartTagToken) stack.lastElement();
            }
            // Directives are left in place untouched; one arriving while the stack is empty has
            // already been removed above.
            if (token instanceof DirectiveToken) {
                continue;
            }

            if (token instanceof StartTagToken) {
                StartTagToken tok = (StartTagToken) token;
                ElementType tagtype = tok.type;

                // A page header, footer or title appearing before any body is moved as a whole
                // block to just after the body start tag (or head end, or html start) that follows
                // it. The moved tokens are then met again at their new place.
                if ((tagtype == PD4ML_PAGE_FOOTER || tagtype == PD4ML_PAGE_HEADER || tagtype == PD4ML_TITLE)
                        && inbody == false
                        && implicitbody == false) {
                    int moved = relocateBlock(index, tagtype, stack, tokenizer);
                    if (moved > 0) {
                        count += moved;
                        continue; // step back and redo that token latest location
                    }
                }

                if (implicitbody && tagtype == HTML) {
                    /*
                     * A real <html> tag after an implicitly opened document:
                     * everything seen so far is dropped and the structure
                     * is rebuilt starting from this tag.
                     */
                    stack = new Stack();
                    for (int i = 0; i < index; i++) {
                        tokenizer.remove(i);
                    }
                    stack.push(tok);
                    inhead = false;
                    wasHead = false;
                    inbody = false;
                    implicitbody = false;
                    continue;
                }

                if (implicitbody && tagtype == HEAD) {
                    /*
                     * Similar to the above situation, but with a <head> tag:
                     * drop what was seen so far and wrap the document
                     * into a synthetic <html>.
                     */
                    stack = new Stack();
                    for (int i = 0; i < index; i++) {
                        tokenizer.remove(i);
                    }
                    StartTagToken htmlTag = new StartTagToken(HTML, null);
                    tokenizer.insert(index, htmlTag);
                    stack.push(htmlTag);
                    count++;
                    index++;
                    stack.push(token);
                    inhead = true;
                    wasHead = false;
                    inbody = false;
                    implicitbody = false;
                    continue;
                }

                if (!inhead && !inbody && stack.size() == 0 && tagtype == HTML) {
                    stack.push(token);
                    continue;
                }
                // Once inside head or body, a further <html> start tag goes to the last branch
                // below and is removed.
                if ((!inhead && !inbody) || tagtype != HTML) {
                    if (stack.size() == 0 && tagtype != HTML) {
                        // all top-level tags are wrapped into a synthetic <html>
                        StartTagToken htmlTag = new StartTagToken(HTML, null);
                        tokenizer.insert(index, htmlTag);
                        stack.push(htmlTag);
                        count++;
                        index++;
                        implicitbody = true;
                    }
                    if (stack.size() > 0) {
                        top = (StartTagToken) stack.lastElement();
                    } else {
                        top = null;
                    }
                    // <body> while in head first closes HEAD and anything still open inside it.
                    // Shifting index by the number of inserted end tags keeps it on the <body>
                    // token.
                    if (tagtype == BODY) {
                        if (inhead) {
                            // we got <body> - so all </head> should be behind us already
                            int added = popUntil(index, HEAD, stack, tokenizer);
                            count += added;
                            index += added;
                        } else {
                            if (top != null && top.type != HTML) {
                                // duplicated body
                                tokenizer.remove(index);
                                continue; // skip this token
                            }
                        }
                        wasHead = true;
                        inbody = true;
                        inhead = false;
                        stack.push(token);
                        continue;
                    } else if (tagtype == HEAD) {
                        // A HEAD nested under something other than HTML, or arriving after a head
                        // or body was already seen, is kept on the stack but does not switch to
                        // head mode.
                        if ((top != null && top.type != HTML) || wasHead) {
                            stack.push(token);
                            continue;
                        } else {
                            inbody = false;
                            inhead = true;
                            stack.push(token);
                            continue;
                        }
                    } else if (!inhead || tagtype.isPreformatted()
                            || (top != null && top.type == TITLE && tagtype == TEXTAREA)) {
                        // A flow tag that appears while neither head nor body is open gets a
                        // synthetic <body> inserted before it.
                        if (!inhead && !inbody && top != null) {
                            StartTagToken bodyTag = new StartTagToken(BODY.toString(), null);
                            tokenizer.insert(index, bodyTag);
                            stack.push(bodyTag);
                            count++;
                            index++;
                            inbody = true;
                            wasHead = true;
                        }
                        top = (StartTagToken) stack.lastElement();

                        // A P or BLOCKQUOTE closes an open P in scope first, so paragraphs never
                        // nest.
                        if ((tagtype == P || tagtype == BLOCKQUOTE)
                                && isInScope(stack, P)) {
                            int added = popUntil(index, P, stack, tokenizer);
                            count += added;
                            index += added;
                        }
                        if (top.type != TR && tagtype == TD) {
                            // add <tr> to table elements where it might be
                            // missing
                            if (top.type == TD && tagtype == TD) {
                                tokenizer.insert(index, new EndTagToken(TD));
                                stack.pop(); // pop closed TD tag
                                top = (StartTagToken) stack.peek();
                                count++;
                                index++;
                            } else {
                                if (stack.size() > 2
                                        && ((StartTagToken) stack.get(stack.size() - 2)).type == TR) {
                                    if (!isInScope(stack, tagtype)) {
                                        tokenizer.remove(index);
                                        continue;
                                    }
                                    int added = popUntil(index, tagtype, stack, tokenizer);
                                    count += added;
                                    index += added;
                                } else {
                                    // The synthetic TR becomes the top, so the canNest check below
                                    // accepts the TD.
                                    StartTagToken trTag = new StartTagToken(TR, null);
                                    tokenizer.insert(index, trTag);
                                    stack.push(trTag);
                                    top = trTag;
                                    count++;
                                    index++;
                                }
                            }
                        }
                        // A tag that may not be a child of the top element closes that element
                        // when both have the same type, so <li>a<li>b becomes <li>a</li><li>b.
                        // Otherwise everything down to an open element of the same type is closed,
                        // or the tag is dropped when none is in scope.
                        if (!canNest(top.type, tagtype)) {
                            if (top.type == tagtype) {
                                tokenizer.insert(index, new EndTagToken(tagtype));
                                count++;
                                index++;
                                stack.pop();
                            } else {
                                if (!isInScope(stack, tagtype)) {
                                    tokenizer.remove(index);
                                    continue;
                                }
                                int added = popUntil(index, tagtype, stack, tokenizer);
                                count += added;
                                index += added;
                            }
                        }
                        // Inline and void start tags are never pushed; a matching end tag is
                        // inserted right after them and the index skips over it. Every other tag
                        // stays open on the stack until an end tag or a later implicit close pops
                        // it.
                        if (!tok.voidTag && !tagtype.isInline()) {
                            // remove non-empty tags following replaced content
                            if (top.type.isReplaced()) {
                                tokenizer.remove(index);
                            } else {
                                stack.push(tok);
                            }
                        } else {
                            tokenizer.insert(index + 1, new EndTagToken(tagtype));
                            count++;
                            index++;
                        }
                    } else {
                        tokenizer.remove(index);
                    }
                } else {
                    tokenizer.remove(index);
                }
            } else if (token instanceof EndTagToken) {
                ElementType tagtype = ((EndTagToken) token).type;
                // </html> closes HEAD and anything above it if a head is still open, then drops
                // this token and everything after it. The closing tags for what stays open come
                // from the final popUntil after the loop.
                if (tagtype == HTML) {
                    int added = popUntil(index, HEAD, stack, tokenizer);
                    count += added;
                    index += added;
                    // this one will not let anything behind
                    truncateFrom(index, tokenizer);
                }
                if (top != null && top.type == tagtype) {
                    stack.pop();
                    if (tagtype == A) {
                        // look for the start <A> tag and turn the pair into an anchor element
                        int look4start = index - 1;
                        while (look4start >= 0) {
                            Object tokentoBeChecked = tokenizer.get(look4start);
                            if (tokentoBeChecked == null) {
                                look4start--;
                                continue;
                            }
                            if (tokentoBeChecked instanceof StartTagToken) {
                                StartTagToken starttagToBeChecked = (StartTagToken) tokentoBeChecked;
                                if (starttagToBeChecked.type == A) {
                                    if (starttagToBeChecked.attributes != null) {
                                        // A leading # is stripped from name and id, and a bare "#"
                                        // counts as absent. For example, name="#top" gives an
                                        // anchor name of "top"; the id is used only when no name
                                        // remains.
                                        String name = starttagToBeChecked.attributes.getAttribute("name");
                                        // strip a leading #
                                        if (name != null && name.startsWith("#")) {
                                            name = name.substring(1);
                                            if (name.equals("")) {
                                                name = null;
                                            }
                                        }
                                        String tooltip = starttagToBeChecked.attributes.getAttribute("title");
                                        String idvalue = starttagToBeChecked.attributes.getAttribute("id");
                                        if (idvalue != null && idvalue.startsWith("#")) {
                                            idvalue = idvalue.substring(1);
                                            if (idvalue.equals("")) {
                                                idvalue = null;
                                            }
                                        }
                                        // prefer name if available
                                        if (name == null && idvalue != null) {
                                            name = idvalue;
                                        }

                                        AttributeList listattrs = new AttributeList();
                                        listattrs.addAll(starttagToBeChecked.attributes);
                                        listattrs.add(new Attribute("pd4ml-anchor-name", name));
                                        listattrs.add(new Attribute("pd4ml-anchor-title", tooltip));
                                        StartTagToken newstart = new StartTagToken(PD4ML_ANCHOR, listattrs);
                                        tokenizer.set(look4start, newstart);
                                        EndTagToken endA = new EndTagToken(PD4ML_ANCHOR);
                                        tokenizer.set(index, endA);
                                    }
                                    break;
                                }
                            }
                            look4start--;
                        }
                    }
                } else {
                    int added = 0;
                    // Structural end tags close every element above their start tag with synthetic
                    // end tags, and then the original token is removed. For example, with html,
                    // body, table, tr and td open, </table> inserts </td></tr></table>, giving
                    // added = 3.
                    if (tagtype == TD || tagtype == TH
                            || tagtype == TR || tagtype == HEAD
                            || tagtype == BODY || tagtype == HTML
                            || tagtype == TABLE || tagtype == SELECT
                            || tagtype == SELECT
                            || tagtype == AREA || tagtype == DL
                            || tagtype == OL || tagtype == UL
                            || tagtype == DIR || tagtype == H1
                            || tagtype == H2 || tagtype == H3
                            || tagtype == H4 || tagtype == H5
                            || tagtype == H6 || tagtype == MENU) {
                        added = popUntil(index, tagtype, stack, tokenizer);
                        count += added;
                        index += added;
                        tokenizer.remove(index);
                        if (added > 0) {
                            continue;
                        }
                    }
                    if (top != null) {
                        // An end tag that could not be a legal child of the current top is dropped
                        // as stray.
                        if (!canCloseWith(top.type, tagtype)) {
                            tokenizer.remove(index);
                            continue;
                        }
                    }

                    if (tagtype.isVoid()) {
                        added = popUntil(index, tagtype, stack, tokenizer);
                        count += added;
                        index += added;
                        tokenizer.remove(index);
                    } else if (!tagtype.isBlock()) {
                        added = adoptFormatting(index, tagtype, stack, tokenizer);
                        count += added;
                        index += added;
                        continue;
                    } else {
                        // close everything above the tag and reopen it afterwards
                        added = popAndReopen(index, tagtype, stack, tokenizer);
                        count += added;
                        index += added;

                        if (added == 0) {
                            // invalid closing tag
                            tokenizer.remove(index);
                        }
                    }
                }

                if (tagtype == HEAD) {
                    inhead = false;
                    wasHead = true;
                } else if (tagtype == BODY) {
                    // </body> closes everything after it down to and including HTML, and then
                    // discards all remaining tokens; the scan ends here.
                    int added = popUntil(index + 1, HTML, stack, tokenizer);
                    count += added;
                    index += added;
                    // nothing should be behind the body
                    truncateFrom(index + 1, tokenizer);
                    break;
                }
            } else // now it is TextToken
            if (token instanceof TextToken) {
                // Whitespace-only text outside head and body does not open a body.
                if (!inhead && !inbody) {
                    // non-whitespace text outside of head and body
                    // opens an implicit body
                    String txt = ((TextToken) token).text;
                    boolean emptytext = true;
                    for (int inx = 0; inx < txt.length(); inx++) {
                        if (!Character.isWhitespace(txt.charAt(inx))) {
                            emptytext = false;
                        }
                    }
                    if (!emptytext) {
                        if (stack.size() == 0) {
                            StartTagToken htmlTag = new StartTagToken(HTML, null);
                            tokenizer.insert(index, htmlTag);
                            stack.push(htmlTag);
                            count++;
                            index++;
                        }
                        StartTagToken bodyTag = new StartTagToken(BODY.toString(), null);
                        tokenizer.insert(index, bodyTag);
                        stack.push(bodyTag);
                        count++;
                        index++;
                        inbody = true;
                        implicitbody = true;
                        wasHead = true;
                        top = bodyTag;
                    }
                }

                // Text is dropped when it would sit directly in an inline element or in a parent
                // that cannot hold content, such as TABLE, TR or DL. Inside the head it survives
                // only within a preformatted element.
                if (top != null && top.type.isInline()) {
                    tokenizer.remove(index);
                } else if (top != null && !canNest(top.type, PD4CONTENT)) {
                    tokenizer.remove(index);
                } else if (inhead && (top != null && !top.type.isPreformatted())) {
                    tokenizer.remove(index);
                }
            }
        }
        // Closing sequence of HTML tags: pull out all opened to the end
        popUntil(index, HTML, stack, tokenizer);

        // Replace P/BLOCKQUOTE pairs with nothing inside by empty blocks
        // and detect an empty document
        boolean emptydoc = true;
        // Second pass: tagcounter counts start tags and non-whitespace text seen since the last P
        // or BLOCKQUOTE start; end tags are not counted. A matching end with a count of 0 turns
        // the pair into EMPTYBLOCK and keeps the attributes. So <p> </p> is converted, but
        // <p><b></b></p> is not.
        StartTagToken prevStartInTheBody = null;
        int preveindex = -1;
        int tagcounter = 0;
        for (int tcnt = 0; tcnt < tokenizer.size(); tcnt++) {
            Token tok = (Token) tokenizer.get(tcnt);
            if (tok == null) {
                continue;
            }
            emptydoc = false;
            if (tok instanceof StartTagToken) {
                if ((P == ((StartTagToken) tok).type
                        || BLOCKQUOTE == ((StartTagToken) tok).type)) {
                    prevStartInTheBody = (StartTagToken) tok;
                    preveindex = tcnt;
                    tagcounter = 0;
                    continue;
                }
                tagcounter++;
            }
            if (prevStartInTheBody != null) {
                if (tok instanceof EndTagToken
                        && (P == prevStartInTheBody.type
                        || BLOCKQUOTE == prevStartInTheBody.type)
                        && tagcounter == 0
                        && prevStartInTheBody.type == ((EndTagToken) tok).type) {
                    // this is start
                    tokenizer.set(preveindex, new StartTagToken(EMPTYBLOCK, prevStartInTheBody.attributes));
                    // and end
                    tok = new EndTagToken(EMPTYBLOCK);
                    tokenizer.set(tcnt, tok);
                    prevStartInTheBody = null;
                }
                if (tok instanceof TextToken) {
                    String txt = ((TextToken) tok).text;
                    for (int inx = 0; inx < txt.length(); inx++) {
                        if (!Character.isWhitespace(txt.charAt(inx))) {
                            tagcounter++;
                            break; // only one is enough..
                        }
                    }
                }
            }
        }
        // A document with no tokens left still gets <html><body></body></html>; popUntil appends
        // both end tags after the two inserted starts.
        if (emptydoc) {
            // an empty document still gets an <html><body> skeleton
            int inx = 0;
            StartTagToken htmlTag = new StartTagToken(HTML, null);
            tokenizer.insert(inx, htmlTag);
            stack.push(htmlTag);
            StartTagToken bodyTag = new StartTagToken(BODY.toString(), null);
            tokenizer.insert(inx + 1, bodyTag);
            stack.push(bodyTag);

            popUntil(inx + 2, HTML, stack, tokenizer);
        }

        return tokenizer;
    }

    /**
     * Moves a block (from its start tag to its end tag) to just after the
     * body start tag, or the head end tag, or the html start tag that follows it.
     *
     * @return how many positions we have moved
     */
    private static int relocateBlock(int idx, ElementType blocktag, Stack stack, TokenList tokenizer) {
        int foundBodyEnd = -1;
        int foundBodyStart = -1;
        int foundHtmlStart = -1;
        int foundHeadEnd = -1;

        // The block ends at the first end tag of the same type at or after idx; without one,
        // nothing is moved.
        for (int position = idx; position < tokenizer.size(); position++) {
            Token tok = (Token) tokenizer.get(position);
            if (tok instanceof EndTagToken) {
                ElementType tagfound = ((EndTagToken) tok).type;
                if (foundBodyEnd < 0 && blocktag == tagfound) {
                    foundBodyEnd = position;
                    break;
                }
            }
        }

        if (foundBodyEnd < 0) {
            // no end
            return 0;
        }

        // The search for a target starts at that end tag and stops at the first BODY start. Its
        // fallbacks are the first HEAD end and then the first HTML start, in that order of
        // preference.
        for (int position = foundBodyEnd; position < tokenizer.size(); position++) {
            Token tok = (Token) tokenizer.get(position);
            if (tok instanceof StartTagToken) {
                ElementType tagfound = ((StartTagToken) tok).type;
                if (foundBodyStart < 0 && tagfound == BODY) {
                    foundBodyStart = position;
                }
                if (foundHtmlStart < 0 && tagfound == HTML) {
                    foundHtmlStart = position;
                }
            } else if (tok instanceof EndTagToken) {
                ElementType tagfound = ((EndTagToken) tok).type;
                if (foundHeadEnd < 0 && tagfound == HEAD) {
                    foundHeadEnd = position;
                }
            }

            if (foundBodyStart > 0) {
                // enough
                break;
            }
        }

        if (foundBodyStart < 0 && foundHeadEnd > 0) {
            foundBodyStart = foundHeadEnd;
        }

        if (foundBodyStart < 0 && foundHtmlStart > 0) {
            foundBodyStart = foundHtmlStart;
        }
        if (foundBodyStart >= 0 && foundBodyEnd >= 0) {
            // move the block right after the found position
            List cloud = new ArrayList(foundBodyEnd - idx + 1);
            for (int position = idx; position <= foundBodyEnd; position++) {
                cloud.add(tokenizer.get(position));
                tokenizer.remove(position);
            }
            tokenizer.addAll(foundBodyStart + 1, cloud);
            // just report what was moved
            return cloud.size();
        }

        return 0;
    }

    /**
     * Sanity check - see if a tag is in any way in the currently on-stack
     * scope.
     *
     * @param stack Stack containing the current scope.
     * @param tagtype The tag to check.
     * @return Whether the tag is open in the scope of the stack.
     */
    private static boolean isInScope(Stack stack, ElementType tagtype) {
        // The search runs from the innermost open element outward. DD and DT match each other. The
        // walk stops at TD, TR or TABLE unless TR or TABLE is itself being looked for, and a P is
        // not found past an open DIV.
        for (int i = stack.size() - 1; i >= 0; i--) {
            StartTagToken curtok = (StartTagToken) stack.get(i);
            if (curtok.type == tagtype) {
                return true;
            }
            // DD and DT are interchangeable
            if ((curtok.type == DD && tagtype == DT)
                    || (curtok.type == DT && tagtype == DD)) {
                return true;
            }
            // the search stops at table structure boundaries,
            // and a P does not look past a DIV
            if (tagtype != TR && tagtype != TABLE
                    && (curtok.type == TD
                    || curtok.type == TR
                    || curtok.type == TABLE)
                    || (tagtype == P && curtok.type == DIV)) {
                return false;
            }
        }
        return false;
    }

    /**
     * Normalize continuous flow formatting tags using popping and reopening
     * them.
     *
     * @param index The current token index.
     * @param tagtype The tag to close
     * @param stack Current state; this function will change stack in place.
     * @param tokenizer The token set.
     * @return The number of tokens inserted by this function,
     * allowing the caller to adjust their current index position if needed.
     */
    public static int adoptFormatting(int index, ElementType tagtype,
            Stack stack, TokenList tokenizer) {
        int top;

        // Search for the topmost matching formatting tag in the stack.
        for (top = stack.size() - 1; top >= 0; top--) {
            StartTagToken curtok = (StartTagToken) stack.get(top);
            if (curtok.type == tagtype) {
                break;
            }
            // If we find a TD or TH, ignore the tag (same as invalid tag)
            else if (curtok.type == TD || curtok.type == TH) {
                top = -1; // signals to skip.
                break;
            }
        }

        // Easy - we got no start tag; just remove this one.
        if (top < 0) {
            tokenizer.remove(index);
            return 0;
        } else {
            int found = top;
            StartTagToken reopen = new StartTagToken((StartTagToken) stack.get(top));
            EndTagToken close = new EndTagToken(tagtype);
            int n = 0;
            // Insert an end formatting tag wherever the tag
            // was broken by a block element.
            for (int i = top + 1; i < stack.size(); i++) {
                int offset = tokenizer.indexOf((StartTagToken) stack.get(i));

                if (offset >= 1) {
                    tokenizer.insert(offset, close);
                    tokenizer.insert(offset + 2, reopen);
                    n += 2;
                }
            }

            // Only the matched formatting entry leaves the stack; the elements above it stay open.
            stack.remove(found);
            return n;
        }
    }

    /**
     * Implicitly close a set of tags: every tag on the stack down to and
     * including the given one gets an end tag.
     *
     * @param index The current offset.
     * @param toptagtype The tag used; everything above it on the stack will be
     * closed too.
     * @param stack The current stack.
     * @param tokenizer The tokenizer, to which this function will add the
     * synthetic tags.
     * @return The number of tokens inserted by this function,
     * allowing the caller to adjust their current index position if needed.
     */
    public static int popUntil(int index, ElementType toptagtype,
            Stack stack, TokenList tokenizer) {
        int size = stack.size();
        int top = -1;
        int n = 0;

        // n counts the elements from the top down to and including the match. When there is no
        // match, neither the stack nor the tokens change and 0 is returned.
        for (int i = size - 1; i >= 0; i--) {
            StartTagToken curtok = (StartTagToken) stack.get(i);
            n++;
            if (curtok.type == toptagtype) {
                top = i;
                break;
            }
        }

        if (top < 0) {
            return 0;
        }

        // End tags are written innermost first at index, index+1 and so on, or appended past the
        // end. For example, with div and then p open, popUntil(DIV) writes </p></div> and returns
        // 2.
        for (int i = 0; i < n; i++) {
            StartTagToken starttok = (StartTagToken) stack.pop();
            EndTagToken tok = new EndTagToken(starttok.type);
            if ((index + i) >= tokenizer.size()) {
                tokenizer.add(tok);
            } else {
                tokenizer.insert(index + i, tok);
            }
        }
        return n;
    }

    /**
     * Close a set of tags. When we see something like <b><i>text</b> we treat
     * the </b> as wrong and rearrange the tags to
     * <b><i>text</i></b><i></i> on the fly. So we close all tags on the stack
     * until the one we're looking for, and add them back.
     *
     * @param index The current offset.
     * @param toptagtype The tag used; everything above it on the stack will be
     * closed.
     * @param stack The current stack.
     * @param tokenizer The tokenizer, to which this function will add the
     * synthetic tags.
     * @return The number of tokens inserted by this function,
     * allowing the caller to adjust their current index position if needed.
     */
    public static int popAndReopen(int index, ElementType toptagtype,
            Stack stack, TokenList tokenizer) {
        int n = 0;
        int top = -1;

        for (int i = stack.size() - 1; i >= 0; i--) {
            StartTagToken curtok = (StartTagToken) stack.get(i);
            n++;
            if (curtok.type == toptagtype) {
                top = i;
                break;
            }
            // Like adoptFormatting, the search does not cross a table cell; hitting TD or TH
            // before the match means nothing is popped.
            if (curtok.type == TD || curtok.type == TH) {
                break;
            }
        }

        if (top < 0) {
            // Nothing to pop
            return 0;
        }

        List pops = new ArrayList();

        for (int i = 0; i < n - 1; i++) {
            StartTagToken starttok = (StartTagToken) stack.pop();
            pops.add(new StartTagToken(starttok));
            EndTagToken tok = new EndTagToken(starttok.type);
            if ((index + i) >= tokenizer.size()) {
                tokenizer.add(tok);
            } else {
                tokenizer.insert(index + i, tok);
            }
        }
        stack.pop();    // The tag the user asked for

        // The copies are reopened outermost first, which restores the original nesting after the
        // end tag, and they are pushed back as open. For example, div then p with </div> gives
        // </p></div><p> and a return value of 2.
        for (int i = pops.size() - 1; i >= 0; i--) {
            StartTagToken tok = (StartTagToken) pops.get(i);
            if ((index + n) >= tokenizer.size()) {
                tokenizer.add(tok);
            } else {
                tokenizer.insert(index + n, tok);
            }
            stack.push(tok);
        }

        // Subtract one; we didn't touch the </b>
        return (n - 1) * 2;
    }

    /**
     * Chop off the end of the list.
     *
     * @param index Index of the first token to be removed.
     * @param tokenizer The current token set.
     */
    private static void truncateFrom(int index, TokenList tokenizer) {
        // Removing from the end backwards keeps the indices still to be removed valid.
        for (int i = tokenizer.size() - 1; i >= index; i--) {
            tokenizer.remove(i);
        }
    }

    /**
     * Figure out if a tag could be a legal child of this tag type or not
     * (validation).
     *
     * @param parenttype The parent tag type.
     * @param kid The kid tag type.
     * @return whether the kid is legal in the context of the parent.
     */
    private static final boolean canNest(ElementType parenttype,
            ElementType kid) {

        // AREA only nests in MAP, and MAP only holds AREA.
        if (parenttype == MAP) {
            if (kid == AREA) {
                return true;
            }
            return false;
        }
        if (kid == AREA) {
            if (parenttype == MAP) {
                return true;
            }
            return false;
        }

        // First the table stuff.
        if (parenttype == TABLE) {
            if (kid != TR && kid != CAPTION
                    && kid != THEAD && kid != TBODY
                    && kid != PD4ML_PAGE_BREAK && kid != TFOOT) {
                return false;
            }
            return true;
        }
        // TR and CAPTION are accepted only under TABLE, THEAD or TBODY.
        if (kid == TR || kid == CAPTION) // these should only nest in a TABLE or a group
        {
            if (parenttype == TABLE || parenttype == THEAD
                    || parenttype == TBODY) {
                return true;
            }
            return false;
        }

        // Next, the list tags.
        if (kid == LI) {
            if (parenttype == UL || parenttype == OL
                    || parenttype == DIR || parenttype == MENU) {
                return true;
            }
            return false;
        }
        // Lists accept PD4CONTENT, so text directly inside UL or OL is kept while text directly
        // inside a TABLE is not.
        if (parenttype == UL || parenttype == OL
                || parenttype == DIR || parenttype == MENU) {
            if (kid == LI || kid == PD4CONTENT || kid == UL || kid == OL) {
                return true;
            }
            return false;
        }
        if (parenttype == DL) {
            if (kid == DD || kid == DT) {
                return true;
            }
            return false;
        }
        if (kid == DD || kid == DT) {
            if (parenttype == DL) {
                return true;
            }
            return false;
        }

        // Table cells must have enclosing rows.
        if (parenttype == TR) {
            if (kid == TD || kid == TH) {
                return true;
            }
            return false;
        }
        if (kid == TD || kid == TH) {
            if (parenttype == TR) {
                return true;
            }
            return false;
        }

        // Finally, select menus. Only OPTIONs nest inside these.
        if (parenttype == SELECT) {
            if (kid == OPTION) {
                return true;
            }
            return false;
        }
        if (kid == OPTION) {
            if (parenttype == SELECT) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Figure out if a tag could cause the closure of another tag type.
     * (validation).
     *
     * @param parenttype The parent tag type.
     * @param kid The kid tag type.
     * @return whether the kid may close the parent.
     */
    private static final boolean canCloseWith(ElementType parenttype,
            ElementType kid) {

        // A TABLE end may close an open TR, and TD or TH end tags never close a TABLE directly.
        // Every other pair follows the nesting rules.
        if (kid == TABLE && parenttype == TR) {
            return true;
        }
        // TR's and TD's do not close a table directly
        if (parenttype == TABLE && (kid == TH || kid == TD)) {
            return false;
        }
        return canNest(parenttype, kid);
    }
}
