/**
 * Splits a string into pieces by moving one shared read position forward: getToken returns the
 * text up to the next delimiter and steps past it, while getTokenCount counts the pieces left
 * without moving the position.
 */
public class CTokenizer {
  private String m_buffer;
  private int m_nPos;
  private int m_nSize;
  
  public CTokenizer(String sSource) {
    m_buffer=sSource;
    m_nSize=sSource.length();
    m_nPos=0;
  }

  public String getToken(char delimiter) {
    int nIntBegin;
    
    if (m_nPos>=m_nSize) return null;
    nIntBegin=m_nPos;
    while (m_nPos<m_nSize && m_buffer.charAt(m_nPos)!=delimiter) m_nPos++;
    int nIntEnd=m_nPos;
    // Skips the delimiter itself, so "a,,b" yields "a", "", then "b", and after that null.
    if (m_nPos<m_nSize) m_nPos++;  
    return m_buffer.substring(nIntBegin,nIntEnd);
  }

  public int getTokenCount(char Delimiter) {
    int n=0,i;
    
    i=m_nPos;
    if (m_nPos>=m_nSize) return 0;
    if (i<m_nSize) n++;
    for (;i<m_nSize;i++) {
      if (m_buffer.charAt(i)==Delimiter) n++;
    }
    return n;  
  }  
  
}
