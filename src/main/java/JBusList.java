import java.awt.Dimension;
import java.awt.List;

// lista przystankow obok przyciskow - szerokosc w ustawia JBusMap.action
class JBusList extends List
{
	int w = 0;
	
	public Dimension preferredSize() {	return new Dimension(w,super.preferredSize().height);	}

}
